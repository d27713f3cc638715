/*
 * Declares sample updates. Guice binds them to AnormSampleDao, and each update runs on the
 * caller's connection.
 */
package dao.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.AnormSampleDao
import domain.output.OperationWithSample

@ImplementedBy(classOf[AnormSampleDao])
trait SampleDao {
  def updateWithOperationWithConnection(operation: OperationWithSample)(implicit c: Connection): Int
}
