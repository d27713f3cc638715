package model

import fr.aquasys.daeau.iaeau.model.IAEauValue

case class ConformityResult(stationId: Double, numSample: Double, numAnalyse: Double, conformities: Seq[String])

object ConformityResult {
  /**
   * A conformity chain row: the station, sample and analysis ids, then the conformity words.
   */
  def toResult(row: Seq[IAEauValue]): ConformityResult = {
    val Seq(stationId, numSample, numAnalyse) = row.take(3).map(_.value.get.toDouble)
    ConformityResult(stationId, numSample, numAnalyse, row.drop(3).flatMap(_.value))
  }
}
