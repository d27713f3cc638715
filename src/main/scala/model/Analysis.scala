/*
 * Maps one row of a station's analyses table into Analysis, reading each column by name. The names
 * are those AnormAnalysisDao.createTableIfNotPresent creates, and the same parser serves every
 * select in that DAO.
 */
package model

import anorm.SqlParser._
import anorm._

/**
 * One row of a station's analyses table.
 */
case class Analysis(id: Double,
                    sampleId: Double,
                    qualitometer: Double,
                    parameter: String,
                    result: Option[Double],
                    unit: Option[String],
                    remark: Option[String],
                    lq: Option[Double],
                    ld: Option[Double],
                    producer: Option[Double],
                    labo: Option[Double],
                    status: Option[Double],
                    qualification: Option[Double],
                    support: Option[String])

object Analysis {
  /**
   * The first four columns are read as required values. A row with null numanalyse,
   * numprelevement, codequalitometre or codeparametre fails to parse; the other columns yield
   * None.
   */
  val parser: RowParser[Analysis] =
    get[Double]("numanalyse") ~ get[Double]("numprelevement") ~ get[Double]("codequalitometre") ~
      get[String]("codeparametre") ~ get[Option[Double]]("resultat") ~ get[Option[String]]("codeunite") ~
      get[Option[String]]("coderemarque") ~ get[Option[Double]]("lq") ~ get[Option[Double]]("ld") ~
      get[Option[Double]]("codeproducteur") ~ get[Option[Double]]("codelabo") ~ get[Option[Double]]("statutmesure") ~
      get[Option[Double]]("codequalification") ~ get[Option[String]]("codesupport") map {
      // The pattern order must match the ~ chain. lq and ld, and the Double codes after them,
      // share types, so a swap would compile unnoticed.
      case id ~ sampleId ~ qualitometer ~ parameter ~ result ~ unit ~ remark ~ lq ~ ld ~ producer ~ labo ~ status ~
        qualification ~ support =>
        Analysis(id, sampleId, qualitometer, parameter, result, unit, remark, lq, ld, producer, labo, status,
          qualification, support)
    }
}
