/*
 * Holds one cell of an outlier chain's answer, keyed by station, date and parameter code. The
 * cell's value passes through unchanged, so an empty cell stays None.
 */
package model

import fr.aquasys.daeau.iaeau.model.IAEauValue
import org.joda.time.DateTime

case class OutlierResult(stationId: Double, date: DateTime, parameterCode: String, value: Option[String])

object OutlierResult {
  def toResult(stationId: Double, date: DateTime, parameterCode: String, cell: IAEauValue): OutlierResult =
    OutlierResult(stationId, date, parameterCode, cell.value)
}
