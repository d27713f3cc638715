/*
 * Holds a parameter's result with the date of its sample. getIndicatorResults reads the date from
 * the joined prelevements row, so that date must be non-null.
 */
package domain.output

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

case class IndicatorResultOutput(parameter: String, date: DateTime, result: Option[Double])

object IndicatorResultOutput {
  val parser: RowParser[IndicatorResultOutput] =
    get[String]("codeparametre") ~ get[DateTime]("datedebut") ~ get[Option[Double]]("resultat") map {
      case parameter ~ date ~ result => IndicatorResultOutput(parameter, date, result)
    }
}
