/*
 * Checks the IAEau chain client against a local ChainServer, reached by pointing IAEAU_CHAIN_URL
 * at its port. JUnit builds a new instance for each test, so each test gets a fresh server from
 * the fields, and @After stops it. The tests cover conformity words per analysis, outlier flags
 * per date and parameter, and the fallback answers when the chain is unknown or the server is
 * down.
 */
import dao.rpc.IAEauDao
import fr.aquasys.daeau.quality.model.AnalyseConformity
import fr.aquasys.rabbitmq.util.LogUtil
import model.{AnalyseResult, ConformityResult, OutlierResult}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{After, Test}
import play.api.libs.ws.WSClient
import standin.ChainServer

class IAEauDaoTest {
  implicit val ws: WSClient = TestApp.app.injector.instanceOf[WSClient]
  implicit val logUtil: LogUtil = new LogUtil
  val dao = TestApp.app.injector.instanceOf[IAEauDao]
  val server = ChainServer.start(0)
  val day = new DateTime(2022, 6, 1, 9, 0)
  // The property is read on each call through QualityConstants, so setting it in the constructor
  // redirects the requests of this instance's test.
  System.setProperty("IAEAU_CHAIN_URL", s"http://127.0.0.1:${server.getAddress.getPort}/chains/")

  @After def stop(): Unit = server.stop(0)

  def analysis(id: Double, parameter: String, result: Option[Double], lq: Option[Double], date: DateTime = day) =
    // Every analysis belongs to station 301 and sample 4. Only the id, parameter, result, lq and
    // date vary.
    AnalyseConformity(301, 4, id, Some(parameter), result, None, Some("x"), Some(1), Some(2), None, lq, None,
      Some(date), None, Some("27"))

  val analyses = Seq(analysis(1, "1340", Some(5), Some(1)), analysis(2, "1340", Some(0.5), Some(1)),
    analysis(3, "1301", None, Some(1)))

  /**
   * One ConformityResult comes back per analysis, in input order, with station, sample and
   * analysis ids taken from the request.
   */
  @Test def conformity(): Unit =
    assertEquals(Seq(ConformityResult(301, 4, 1, Seq("CONFORM")), ConformityResult(301, 4, 2, Seq("NON_CONFORM")),
      ConformityResult(301, 4, 3, Seq("NON_CONFORM"))), dao.getConformityResult("tester", analyses, "batch"))

  @Test def outliers(): Unit = {
    val history = Seq(AnalyseResult(day.minusDays(2), "1340", 1), AnalyseResult(day.minusDays(2), "1301", 10),
      AnalyseResult(day.minusDays(1), "1340", 3), AnalyseResult(day.minusDays(1), "1301", 12))
    val current = Seq(analysis(1, "1340", Some(2), None), analysis(2, "1301", Some(20), None),
      analysis(3, "1340", Some(4), None, day.plusDays(1)))
    // current spans two dates. Each date gets a result for each listed parameter, and 1301 has no
    // value on day+1, so that cell is None.
    assertEquals(Seq(OutlierResult(301, day, "1340", Some("NORMAL")), OutlierResult(301, day, "1301", Some("OUTLIER")),
      OutlierResult(301, day.plusDays(1), "1340", Some("OUTLIER")), OutlierResult(301, day.plusDays(1), "1301", None)),
      dao.getOutlierResult("tester", current, history, Seq("1340", "1301"), 301, "batch"))
  }

  @Test def unknownChainOrAbsentServer(): Unit = {
    // The fallback expected for both failures gives each analysis UNDEFINED_CONFORMITY under its
    // own id.
    val undefined = analyses.map(a => ConformityResult(301, 4, a.numAnalyse, Seq("UNDEFINED_CONFORMITY")))
    // Appending OTHER_ changes the chain code the client appends, so the server is asked for a
    // chain it does not know.
    System.setProperty("IAEAU_CHAIN_URL", s"http://127.0.0.1:${server.getAddress.getPort}/chains/OTHER_")
    assertEquals(undefined, dao.getConformityResult("tester", analyses, "batch"))
    // After stop, the address still gives the old port, so the requests below reach a closed port.
    // Conformity falls back to UNDEFINED, and outliers come back empty.
    server.stop(0)
    System.setProperty("IAEAU_CHAIN_URL", s"http://127.0.0.1:${server.getAddress.getPort}/chains/")
    assertEquals(undefined, dao.getConformityResult("tester", analyses, "batch"))
    assertEquals(Nil, dao.getOutlierResult("tester", analyses, Nil, Seq("1340"), 301, "batch"))
  }
}
