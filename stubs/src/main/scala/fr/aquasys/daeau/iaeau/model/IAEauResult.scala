// Replaces outside code: the maker's answer of the analysis-chain server, an output of rows of cells.
package fr.aquasys.daeau.iaeau.model

import play.api.libs.json._

case class IAEauValue(value: Option[String])

case class IAEauResult(data: Seq[Seq[IAEauValue]])

object IAEauValue {
  implicit val reads: Reads[IAEauValue] = (__ \ "value").readNullable[String].map(IAEauValue(_))
}

object IAEauResult {
  implicit val reads: Reads[IAEauResult] = (__ \ "data").read[Seq[Seq[IAEauValue]]].map(IAEauResult(_))
}
