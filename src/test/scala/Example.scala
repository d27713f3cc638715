/*
 * Wires the app with Guice and takes one station through its life. It starts a local chain server
 * and points IAEAU_CHAIN_URL at it. It then creates two operations and two analyses on the first
 * operation's sample, and prints what the DAOs read back. Last, it asks the conformity and outlier
 * chains and prints their answers. The app is stopped before the server.
 */
import anorm._
import dao.itf.{AnalysisDao, OperationDao}
import dao.rpc.IAEauDao
import domain.QualitometerSituation
import domain.input.AnalysisInput
import fr.aquasys.daeau.quality.model.AnalyseConformity
import fr.aquasys.rabbitmq.util.LogUtil
import model.AnalyseResult
import org.joda.time.DateTime
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.ws.WSClient
import standin.ChainServer

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

/**
 * Joins the classes as the back end does and calls the DAOs and the chain client on a station of its own.
 */
object Example {
  def main(args: Array[String]): Unit = {
    val server = ChainServer.start(0)
    // QualityConstants.IAEAU_CHAIN_URL is a def that reads the property on every call, so this
    // setting redirects every later chain request to the local server's bound port.
    System.setProperty("IAEAU_CHAIN_URL", s"http://127.0.0.1:${server.getAddress.getPort}/chains/")
    val app = new GuiceApplicationBuilder().build()
    val operationDao = app.injector.instanceOf[OperationDao]
    val analysisDao = app.injector.instanceOf[AnalysisDao]
    val iaeauDao = app.injector.instanceOf[IAEauDao]
    implicit val ws: WSClient = app.injector.instanceOf[WSClient]
    implicit val logUtil: LogUtil = app.injector.instanceOf[LogUtil]

    val (station, bss, first, second) = (900.0, "EXAMPLE", new DateTime(2024, 4, 2, 9, 0), new DateTime(2024, 5, 2, 9, 0))
    val sampleId = app.injector.instanceOf[Database].withConnection { implicit c =>
      // on conflict do nothing keeps an existing station row, so the insert does not fail on a
      // second run.
      SQL"insert into qualitometres (codequalitometre, codebss) values ($station, $bss) on conflict do nothing".execute()
      val (operationId, _) = operationDao.createOperation(TestApp.operation(station, first), "example")
      // .single needs exactly one prelevements row for the new operation and throws otherwise.
      SQL"select numprelevement from prelevements where codequalitometre = $station and codeoperation = $operationId"
        .as(SqlParser.scalar[Double].single)
    }
    operationDao.createOperation(TestApp.operation(station, second), "example")
    // Each create takes the next analysis number of the station's table, so the two analyses are
    // numbered one after the other.
    analysisDao.create(bss, station, sampleId, AnalysisInput("1340", Some(2.5), Some("mg/L"), None, Some(1), None))
    analysisDao.create(bss, station, sampleId, AnalysisInput("1301", Some(0.2), Some("mg/L"), None, Some(0.5), None))

    operationDao.find(station).foreach(o => println(s"operation ${o.id} of station $station on ${o.dateStart.get}"))
    val analyses = analysisDao.getByStation(bss, sampleId)
    // Both inputs set result and lq, so the .get calls find values for the analyses created above.
    analyses.foreach(a => println(s"analysis ${a.id} of sample $sampleId: ${a.parameter} = ${a.result.get} (lq ${a.lq.get})"))
    def conformity(parameter: String, result: Double, date: DateTime, id: Double, lq: Option[Double] = None) =
      AnalyseConformity(station, sampleId, id, Some(parameter), Some(result), None, None, None, None, None, lq, None,
        Some(date), None, None)
    // The conformity request is built from the stored analyses, dated at the first operation, with
    // their own lq.
    iaeauDao.getConformityResult("example", analyses.map(a => conformity(a.parameter, a.result.get, first, a.id, a.lq)),
      "example").foreach(println)
    val history = analyses.map(a => AnalyseResult(first, a.parameter, a.result.get))
    // The outlier request dates the values at the second operation and compares them with a
    // history taken at the first: 1301 rises from 0.2 to 7.
    iaeauDao.getOutlierResult("example", Seq(conformity("1340", 2.5, second, 1), conformity("1301", 7, second, 2)),
      history, Seq("1340", "1301"), station, "example").foreach(println)
    println(QualitometerSituation(station, Seq(Seq(2024), Seq())).toStringLight)

    // The app is stopped first, so no chain call is still in flight when the server closes.
    Await.result(app.stop(), 1.minute)
    server.stop(0)
  }
}
