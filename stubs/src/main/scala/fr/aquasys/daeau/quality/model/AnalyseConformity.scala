// Replaces outside code: the maker's analysis sent to the conformity and outlier chains, with only the fields
// this project reads.
package fr.aquasys.daeau.quality.model

import org.joda.time.DateTime

case class AnalyseConformity(stationId: Double,
                             numSample: Double,
                             numAnalyse: Double,
                             parameter: Option[String],
                             result: Option[Double],
                             qualification: Option[String],
                             status: Option[String],
                             operationQualification: Option[Int],
                             operationStatus: Option[Int],
                             remark: Option[String],
                             lq: Option[Double],
                             ld: Option[Double],
                             sampleDate: Option[DateTime],
                             analyseDate: Option[DateTime],
                             unit: Option[String])
