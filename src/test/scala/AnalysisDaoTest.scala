/*
 * Exercises AnormAnalysisDao through TestApp's injected analysisDao and its database. Each test
 * uses station codes of its own, so the per-station tables it fills stay apart. The tests cover
 * storing and reading, numbering in create, stations without a table, filtering stations by
 * parameter, and indicator results joined to prelevements.
 */
import TestApp._
import anorm._
import domain.input.AnalysisInput
import domain.output.IndicatorResultOutput
import fr.aquasys.daeau.quality.model.Qualitometer
import model.Analysis
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class AnalysisDaoTest {
  /**
   * Each result equals the analysis id, so expected results can be traced back to their rows. The
   * qualitometer is fixed at 201.
   */
  def analysis(id: Double, sample: Double, parameter: String) =
    Analysis(id, sample, 201, parameter, Some(id), Some("mg/L"), None, None, None, None, None, None, None, None)

  @Test def storeAndRead(): Unit = {
    analysisDao.insert("BSS201", Seq(analysis(1, 1, "1340"), analysis(2, 1, "1301"), analysis(3, 2, "1340")))
    analysisDao.insert("BSS202", Seq(analysis(1, 5, "1340")))
    assertEquals(Seq(1.0, 2.0, 3.0), analysisDao.getByStation("BSS201").map(_.id).sorted)
    // BSS201 holds three rows and BSS202 one, which gives 4. BSS000 has no table, and select's
    // to_regclass check adds nothing for it.
    assertEquals(4, analysisDao.getAll(Seq("BSS201", "BSS202", "BSS000")).size)
    assertEquals(Seq(3.0), analysisDao.getByStation("BSS201", 2).map(_.id))
    assertEquals(Some(analysis(2, 1, "1301")), analysisDao.get("BSS201", 2, 1))
    assertEquals(Some(3.0), analysisDao.getAnalysis(2, "1340", "BSS201").map(_.id))
    assertEquals(None, analysisDao.getAnalysis(2, "1301", "BSS201"))
  }

  @Test def createUnderNextNumber(): Unit = {
    val input = AnalysisInput("1340", Some(2.5), Some("mg/L"), Some("1"), Some(0.1), Some(0.05))
    // On an empty table, coalesce(max(numanalyse), 0) + 1 gives 1, and the second create gets 2,
    // which the get below reads back. Each call reports one inserted row.
    assertEquals(1, analysisDao.create("BSS203", 203, 7, input))
    assertEquals(1, analysisDao.create("BSS203", 203, 7, input.copy(parameter = "1301")))
    assertEquals(Some(Analysis(2, 7, 203, "1301", Some(2.5), Some("mg/L"), Some("1"), Some(0.1), Some(0.05), None,
      None, None, None, None)), analysisDao.get("BSS203", 2, 7))
  }

  @Test def stationWithoutTable(): Unit = {
    // BSS204 never gets a table, so the readers return Nil and None instead of raising an SQL
    // error.
    assertEquals((Nil, None), (analysisDao.getByStation("BSS204"), analysisDao.get("BSS204", 1, 1)))
    assertEquals(Nil, analysisDao.getIndicatorResults(204, "BSS204", Seq(1340)))
  }

  @Test def stationsByParameters(): Unit = {
    analysisDao.insert("BSS205", Seq(analysis(1, 1, "1340")))
    analysisDao.insert("BSS206", Seq(analysis(1, 1, "1301")))
    // BSS205 has a 1340 row, BSS206 only a 1301 row, and BSS207 no table. Station 208 has no code,
    // so _.code.exists is false without any query. Only 205 matches.
    val stations = Seq(Qualitometer(205, Some("BSS205")), Qualitometer(206, Some("BSS206")),
      Qualitometer(207, Some("BSS207")), Qualitometer(208, None))
    assertEquals(Seq(205.0), analysisDao.getStationByParameters(stations, Seq("1340", "1335")))
  }

  @Test def indicatorResultsOfListedParameters(): Unit = {
    val day = new DateTime(2021, 5, 3, 0, 0)
    database.withConnection { implicit c =>
      // Samples are inserted out of date order. The order in the assertion below therefore comes
      // from order by p.datedebut, not from insertion.
      Seq((30.0, day.plusDays(2)), (31.0, day), (32.0, day.plusDays(1))).foreach { case (sample, date) =>
        SQL"insert into prelevements (numprelevement, codequalitometre, datedebut) values ($sample, 209, ${date.toDate})"
          .execute()
      }
    }
    // The copy sets qualitometer 209, because getIndicatorResults filters a.codequalitometre on
    // the id and joins prelevements on it.
    analysisDao.insert("BSS209", Seq(analysis(1, 30, "1340"), analysis(2, 31, "1340"), analysis(3, 32, "1301"),
      analysis(4, 31, "1302")).map(_.copy(qualitometer = 209)))
    // Sample 31 (day) gives analysis 2, sample 32 (day+1) gives analysis 3, and sample 30 (day+2)
    // gives analysis 1. Analysis 4 (1302) is left out by the parameter list.
    assertEquals(Seq(IndicatorResultOutput("1340", day, Some(2)), IndicatorResultOutput("1301", day.plusDays(1), Some(3)),
      IndicatorResultOutput("1340", day.plusDays(2), Some(1))), analysisDao.getIndicatorResults(209, "BSS209", Seq(1340, 1301)))
  }
}
