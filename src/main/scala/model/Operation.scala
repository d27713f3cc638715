/*
 * Reads a lighter operation row than OperationSieau, with the start date required instead of
 * optional. Operation is what getAll, insert, findByDate and getLastOperation work with.
 */
package model

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

case class Operation(id: Double,
                     qualitometer: Double,
                     dateStart: DateTime,
                     hourStart: Option[DateTime],
                     dateEnd: Option[DateTime],
                     hourEnd: Option[DateTime],
                     comment: Option[String],
                     point: Option[Double],
                     producer: Option[Double],
                     support: Option[Double],
                     qualification: Option[Double],
                     status: Option[Double],
                     localization: Option[String])

object Operation {
  val parser: RowParser[Operation] =
    // datedebut is read as a plain DateTime, so a row with a null start date fails the parse.
    // supportbiologique is read into the support field.
    get[Double]("codeoperation") ~ get[Double]("codequalitometre") ~ get[DateTime]("datedebut") ~
      get[Option[DateTime]]("heuredebut") ~ get[Option[DateTime]]("datefin") ~ get[Option[DateTime]]("heurefin") ~
      get[Option[String]]("commentaires") ~ get[Option[Double]]("codepoint") ~ get[Option[Double]]("codeproducteur") ~
      get[Option[Double]]("supportbiologique") ~ get[Option[Double]]("qualification") ~ get[Option[Double]]("statut") ~
      get[Option[String]]("localisation") map {
      // The binding is positional. point, producer, support, qualification and status are all
      // Option[Double], so their order must stay aligned with the chain.
      case id ~ qualitometer ~ dateStart ~ hourStart ~ dateEnd ~ hourEnd ~ comment ~ point ~ producer ~ support ~
        qualification ~ status ~ localization =>
        Operation(id, qualitometer, dateStart, hourStart, dateEnd, hourEnd, comment, point, producer, support,
          qualification, status, localization)
    }
}
