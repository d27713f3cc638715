package dao

import java.sql.Connection

import anorm._
import dao.itf.SampleDao
import domain.output.OperationWithSample

class AnormSampleDao extends SampleDao {
  /**
   * Update the sample of an operation with the operation's sample fields
   * @param operation operation with its sample
   * @param c connection of the caller
   * @return number of updated rows
   */
  override def updateWithOperationWithConnection(operation: OperationWithSample)(implicit c: Connection): Int = {
    SQL"""UPDATE prelevements SET
             referenceproducteurprincipal = ${operation.producerReference},
             codelaboprincipal = ${operation.labo},
             numlaboprincipal = ${operation.laboNumber},
             referencelaboprincipal = ${operation.laboReference},
             codefractionprincipal = ${operation.fraction}
           WHERE codequalitometre=${operation.qualitometer} AND codeoperation = ${operation.id}
           """.executeUpdate()
  }
}
