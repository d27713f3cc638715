package dao

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.AnormOperationDao.analysesTable
import dao.itf.AnalysisDao
import domain.input.AnalysisInput
import domain.output.IndicatorResultOutput
import fr.aquasys.daeau.quality.model.Qualitometer
import model.Analysis
import play.api.db.Database

class AnormAnalysisDao @Inject()(database: Database) extends AnalysisDao {

  /**
   * Store analyses in the station's table, created if absent
   * @param code station code
   * @param analysisSeq analyses to store
   */
  override def insert(code: String, analysisSeq: Seq[Analysis]): Unit = {
    createTableIfNotPresent(code)
    database.withConnection { implicit c =>
      analysisSeq.foreach { a =>
        SQL"""insert into #${analysesTable(code)} (numanalyse, numprelevement, codequalitometre, codeparametre, resultat,
                codeunite, coderemarque, lq, ld, codeproducteur, codelabo, statutmesure, codequalification, codesupport)
              values (${a.id}, ${a.sampleId}, ${a.qualitometer}, ${a.parameter}, ${a.result}, ${a.unit}, ${a.remark},
                ${a.lq}, ${a.ld}, ${a.producer}, ${a.labo}, ${a.status}, ${a.qualification}, ${a.support})""".executeUpdate()
      }
    }
  }

  /**
   * Create an analysis of a sample under the table's next analysis number
   * @param stationCode station code
   * @param qualitometerId station id
   * @param sampleId sample id
   * @param analysis measured values
   * @return number of inserted rows
   */
  override def create(stationCode: String, qualitometerId: Double, sampleId: Double, analysis: AnalysisInput): Int = {
    createTableIfNotPresent(stationCode)
    database.withConnection { implicit c =>
      val table = analysesTable(stationCode)
      SQL"""insert into #$table (numanalyse, numprelevement, codequalitometre, codeparametre, resultat, codeunite,
                coderemarque, lq, ld)
            select coalesce(max(numanalyse), 0) + 1, $sampleId, $qualitometerId, ${analysis.parameter},
                ${analysis.result}, ${analysis.unit}, ${analysis.remark}, ${analysis.lq}, ${analysis.ld}
            from #$table""".executeUpdate()
    }
  }

  /**
   * Create the station's analyses table if it does not exist
   * @param code station code
   */
  override protected def createTableIfNotPresent(code: String): Unit = {
    database.withConnection { implicit c =>
      SQL"""create table if not exists #${analysesTable(code)} (
              numanalyse double precision, numprelevement double precision, codequalitometre double precision,
              codeparametre text not null, resultat double precision, codeunite text, coderemarque text,
              lq double precision, ld double precision, codeproducteur double precision, codelabo double precision,
              statutmesure double precision, codequalification double precision, codesupport text)""".execute()
    }
  }

  override def getAll(stationsBss: Seq[String]): Seq[Analysis] = stationsBss.flatMap(getByStation)

  override def getByStation(stationsBss: String): Seq[Analysis] =
    select(stationsBss, Analysis.parser)(table => SQL"select * from #$table")

  override def getByStation(stationsBss: String, sampleId: Double): Seq[Analysis] =
    select(stationsBss, Analysis.parser)(table => SQL"select * from #$table where numprelevement = $sampleId")

  override def get(stationsBss: String, analysisId: Double, sampleId: Double): Option[Analysis] =
    select(stationsBss, Analysis.parser)(table =>
      SQL"select * from #$table where numanalyse = $analysisId and numprelevement = $sampleId").headOption

  /**
   * Get the ids of the stations which have analyses of one of the parameters
   * @param qualitometers stations
   * @param codes parameter codes
   * @return station ids
   */
  override def getStationByParameters(qualitometers: Seq[Qualitometer], codes: Seq[String]): Seq[Double] =
    if (codes.isEmpty) Nil else qualitometers.filter(_.code.exists(code => select(code, Analysis.parser)(table =>
      SQL"select * from #$table where codeparametre in ($codes) limit 1").nonEmpty)).map(_.id)

  override def getAnalysis(sampleId: Double, parameterCode: String, stationsBss: String): Option[Analysis] =
    select(stationsBss, Analysis.parser)(table =>
      SQL"select * from #$table where numprelevement = $sampleId and codeparametre = $parameterCode").headOption

  /**
   * Get the results of the given parameters of a station with the date of their sample, oldest first
   * @param id station id
   * @param code station code
   * @param parameters parameter codes
   * @return results
   */
  override def getIndicatorResults(id: Int, code: String, parameters: Seq[Int]): Seq[IndicatorResultOutput] =
    if (parameters.isEmpty) Nil else select(code, IndicatorResultOutput.parser)(table =>
      SQL"""select a.codeparametre, p.datedebut, a.resultat from #$table a
            join prelevements p on p.numprelevement = a.numprelevement and p.codequalitometre = a.codequalitometre
            where a.codequalitometre = $id and a.codeparametre in (${parameters.map(_.toString)})
            order by p.datedebut""")

  /**
   * Run a query on a station's analyses table; a station without a table has no rows
   */
  private def select[T](code: String, parser: RowParser[T])(query: String => SimpleSql[Row]): List[T] =
    database.withConnection { implicit c =>
      val table = analysesTable(code)
      if (SQL"select to_regclass($table) is not null".as(scalar[Boolean].single)) query(table).as(parser.*) else Nil
    }
}
