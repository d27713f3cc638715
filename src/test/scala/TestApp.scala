/*
 * Gives the tests one Guice-built application and hands out its database and DAOs from the
 * injector, plus helpers that insert a bare station row or build an operation with fixed filled
 * fields.
 */
import anorm._
import dao.itf.{AnalysisDao, OperationDao}
import model.OperationSieau
import org.joda.time.DateTime
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder

/**
 * The application as the back end joins it, shared by the tests, with helpers to lay their data.
 */
object TestApp {
  /**
   * Built on first use and kept; each accessor below asks the injector again on every call.
   */
  lazy val app = new GuiceApplicationBuilder().build()
  def database: Database = app.injector.instanceOf[Database]
  def operationDao: OperationDao = app.injector.instanceOf[OperationDao]
  def analysisDao: AnalysisDao = app.injector.instanceOf[AnalysisDao]

  def station(id: Double, bss: String): Unit = database.withConnection { implicit c =>
    // Fills only the station number and its BSS code.
    SQL"insert into qualitometres (codequalitometre, codebss) values ($id, $bss)".execute()
  }

  /**
   * Id 0, both dates set to the given one, 3 and 4 in fixed fields, and the optional campaign;
   * every other field is None.
   */
  def operation(station: Double, date: DateTime, campaign: Option[Double] = None): OperationSieau =
    OperationSieau(0, station, Some(date), Some(date), None, None, None, None, None, None, None, None, None, None,
      None, None, None, None, Some(3), None, Some(4), None, None, None, None, None, None, None, None, None, None,
      None, None, None, None, campaign, None, None)
}
