/*
 * Reads a joined operation-and-sample row. OperationSieau.parser consumes the operation columns,
 * five prelevements columns follow, and the result flattens both into one case class.
 * AnormSampleDao.updateWithOperationWithConnection writes those same five sample fields back to
 * prelevements, matching on qualitometer and id. Any change to OperationSieau's fields or parser
 * therefore also reaches this class, which copies every one of them.
 */
package domain.output

import anorm.SqlParser._
import anorm._
import model.OperationSieau
import org.joda.time.DateTime

/**
 * An operation's columns with those of its sample.
 */
case class OperationWithSample(id: Double,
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
                               updateLogin: Option[String],
                               producerReference: Option[String],
                               labo: Option[Double],
                               laboNumber: Option[String],
                               laboReference: Option[String],
                               fraction: Option[Double])

/**
 * The parser is the only way to build this type from SQL, so a query must select all operation
 * columns plus the sample columns.
 */
object OperationWithSample {
  val parser: RowParser[OperationWithSample] =
    // Each column is looked up by name. A null becomes None, but a column missing from the select
    // fails the whole row.
    OperationSieau.parser ~ get[Option[String]]("referenceproducteurprincipal") ~
      get[Option[Double]]("codelaboprincipal") ~ get[Option[String]]("numlaboprincipal") ~
      get[Option[String]]("referencelaboprincipal") ~ get[Option[Double]]("codefractionprincipal") map {
      // The pattern binds by position in the ~ chain, so o is the whole OperationSieau and the
      // five names follow in the order they were read.
      case o ~ producerReference ~ labo ~ laboNumber ~ laboReference ~ fraction =>
        // Arguments are positional. Several neighbouring fields share a type, such as
        // Option[Double], so swapping two of them would still compile. Keep this list in the order
        // of the case class.
        OperationWithSample(o.id, o.qualitometer, o.dateStart, o.hourStart, o.dateEnd, o.hourEnd, o.length,
          o.averageWidth, o.interpretation, o.qualification, o.status, o.comment, o.principalConservationMode,
          o.secondConservationMode, o.wetArea, o.particularSituation, o.point, o.determiner, o.producer, o.sampler,
          o.support, o.biologicalProtocol, o.speed, o.shady, o.continue, o.resultComment, o.microSampling,
          o.seasonality, o.localization, o.producerContact, o.samplerContact, o.determinerContact, o.analysisMethod,
          o.accreditation, o.bankingAuthorization, o.campaignCode, o.updateDate, o.updateLogin, producerReference,
          labo, laboNumber, laboReference, fraction)
    }
}
