/*
 * Declares the data-access contract for quality analyses, keyed by a station code string, with
 * reads by station list, single station, sample or analysis identifier, plus creation, bulk insert
 * and indicator results.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormAnalysisDao
import domain.input.AnalysisInput
import domain.output.IndicatorResultOutput
import fr.aquasys.daeau.quality.model.Qualitometer
import model.Analysis

/**
 * Guice injects AnormAnalysisDao wherever AnalysisDao is requested, unless a module binds another
 * implementation.
 */
@ImplementedBy(classOf[AnormAnalysisDao])
trait AnalysisDao {

  /**
   * Declared without a result type, so it returns Unit.
   */
  def insert(code: String, analysisSeq: Seq[Analysis])

  def create(stationCode: String, qualitometerId: Double, sampleId: Double, analysis: AnalysisInput): Int

  /**
   * Protected, so only implementations of this trait and their subclasses can call it.
   */
  protected def createTableIfNotPresent(code: String): Unit

  def getAll(stationsBss: Seq[String]) : Seq[Analysis]

  def getByStation(stationsBss: String) : Seq[Analysis]

  /**
   * Overload of the previous method that takes an extra sampleId argument.
   */
  def getByStation(stationsBss: String, sampleId: Double) : Seq[Analysis]

  /**
   * Option result, so a lookup with no match can yield None.
   */
  def get(stationsBss: String, analysisId: Double, sampleId: Double): Option[Analysis]

  def getStationByParameters(qualitometers: Seq[Qualitometer], codes: Seq[String]): Seq[Double]

  def getAnalysis(sampleId: Double, parameterCode: String, stationsBss: String): Option[Analysis]
  def getIndicatorResults(id: Int, code: String, parameters: Seq[Int]): Seq[IndicatorResultOutput]
}
