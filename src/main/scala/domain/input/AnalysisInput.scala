/*
 * Holds the values a client gives for a new analysis. AnormAnalysisDao.create adds the sample, the
 * station and the next analysis number.
 */
package domain.input

case class AnalysisInput(parameter: String,
                         result: Option[Double],
                         unit: Option[String],
                         remark: Option[String],
                         lq: Option[Double],
                         ld: Option[Double])
