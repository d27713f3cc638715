/*
 * Mirrors a full operation row. The parser reads every column by name in a fixed order and builds
 * OperationSieau positionally. OperationWithSample.parser reuses this parser and appends sample
 * columns, so a change here changes both types.
 */
package model

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

/**
 * Only id and qualitometer are required. Every other field comes from a nullable column and is
 * None when the column is null, including dateStart, which Operation requires.
 */
case class OperationSieau(id: Double,
                          qualitometer: Double,
                          dateStart: Option[DateTime],
                          hourStart: Option[DateTime],
                          dateEnd: Option[DateTime],
                          hourEnd: Option[DateTime],
                          length: Option[Double],
                          averageWidth: Option[Double],
                          interpretation: Option[String],
                          qualification: Option[Double],
                          status: Option[Double],
                          comment: Option[String],
                          principalConservationMode: Option[Double],
                          secondConservationMode: Option[Double],
                          wetArea: Option[Double],
                          particularSituation: Option[String],
                          point: Option[Double],
                          determiner: Option[Double],
                          producer: Option[Double],
                          sampler: Option[Double],
                          support: Option[Double],
                          biologicalProtocol: Option[Double],
                          speed: Option[Double],
                          shady: Option[String],
                          continue: Option[String],
                          resultComment: Option[String],
                          microSampling: Option[String],
                          seasonality: Option[String],
                          localization: Option[String],
                          producerContact: Option[Double],
                          samplerContact: Option[Double],
                          determinerContact: Option[Double],
                          analysisMethod: Option[String],
                          accreditation: Option[String],
                          bankingAuthorization: Option[String],
                          campaignCode: Option[Double],
                          updateDate: Option[DateTime],
                          updateLogin: Option[String])

object OperationSieau {
  /**
   * The parsed values feed find, getOperation and createOperation's input, as well as
   * OperationWithSample.
   */
  val parser: RowParser[OperationSieau] =
    // Column names must match the table's spelling exactly, as written here, or parsing fails with
    // a missing-column error.
    get[Double]("codeoperation") ~ get[Double]("codequalitometre") ~ get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("heuredebut") ~ get[Option[DateTime]]("datefin") ~ get[Option[DateTime]]("heurefin") ~
      get[Option[Double]]("longeur") ~ get[Option[Double]]("largeurmoyenne") ~ get[Option[String]]("interpretation") ~
      get[Option[Double]]("qualification") ~ get[Option[Double]]("statut") ~ get[Option[String]]("commentaires") ~
      get[Option[Double]]("modeconservationprincipal") ~ get[Option[Double]]("modeconservationsecondaire") ~
      get[Option[Double]]("superficiemouillee") ~ get[Option[String]]("situationparticuliere") ~
      get[Option[Double]]("codepoint") ~ get[Option[Double]]("codedeterminateur") ~ get[Option[Double]]("codeproducteur") ~
      get[Option[Double]]("codepreleveur") ~ get[Option[Double]]("supportbiologique") ~
      get[Option[Double]]("protocolebiologique") ~ get[Option[Double]]("vitesse") ~ get[Option[String]]("ombrag") ~
      get[Option[String]]("continu") ~ get[Option[String]]("commentaireresultat") ~
      get[Option[String]]("microprelevement") ~ get[Option[String]]("saisonnalite") ~
      get[Option[String]]("localisation") ~ get[Option[Double]]("contactproducteur") ~
      get[Option[Double]]("contactpreleveur") ~ get[Option[Double]]("contactdeterminateur") ~
      get[Option[String]]("methodeanalyse") ~ get[Option[String]]("accreditation") ~
      get[Option[String]]("bancarisationautorise") ~ get[Option[Double]]("codecampagne") ~
      get[Option[DateTime]]("datemaj") ~ get[Option[String]]("loginmaj") map {
      // The names bind by position in the ~ chain, not by column name. Inserting a column in the
      // chain means inserting a name at the same place here.
      case id ~ qualitometer ~ dateStart ~ hourStart ~ dateEnd ~ hourEnd ~ length ~ averageWidth ~ interpretation ~
        qualification ~ status ~ comment ~ principalConservationMode ~ secondConservationMode ~ wetArea ~
        particularSituation ~ point ~ determiner ~ producer ~ sampler ~ support ~ biologicalProtocol ~ speed ~ shady ~
        continue ~ resultComment ~ microSampling ~ seasonality ~ localization ~ producerContact ~ samplerContact ~
        determinerContact ~ analysisMethod ~ accreditation ~ bankingAuthorization ~ campaignCode ~ updateDate ~
        updateLogin =>
        // The arguments follow the case class's field order. Many fields share Option[Double] or
        // Option[String], so a misplaced argument would still type-check.
        OperationSieau(id, qualitometer, dateStart, hourStart, dateEnd, hourEnd, length, averageWidth, interpretation,
          qualification, status, comment, principalConservationMode, secondConservationMode, wetArea,
          particularSituation, point, determiner, producer, sampler, support, biologicalProtocol, speed, shady,
          continue, resultComment, microSampling, seasonality, localization, producerContact, samplerContact,
          determinerContact, analysisMethod, accreditation, bankingAuthorization, campaignCode, updateDate, updateLogin)
    }
}
