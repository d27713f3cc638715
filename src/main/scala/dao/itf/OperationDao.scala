/*
 * Declares the operation store. Guice binds it to AnormOperationDao through @ImplementedBy, so
 * code that injects OperationDao gets that class without a module binding. Only
 * setUpdateDateAndLogin takes the caller's implicit Connection, so it runs on whatever connection
 * the caller already holds. Example uses the first element of createOperation's pair as the
 * operation code and finds the operation's sample in prelevements by that code.
 */
package dao.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.AnormOperationDao
import domain.input.OperationValidationInput
import domain.output.OperationWithSample
import model.{Operation, OperationAnalysis, OperationSieau}
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormOperationDao])
trait OperationDao {
  def find(idOperation: Int, idStation: Double): Option[OperationSieau]

  def getAll(stationsId: Seq[Double]): Seq[Operation]

  def find(idQualito: Double): Seq[OperationSieau]

  def insert(operation: Operation): Option[Double]

  def update(field: String, value: Any, id: Double, idStation: Double): Unit

  def getOperation(qualitometer: Int, operationId: Double): Option[OperationSieau]

  def createOperation(operation: OperationSieau, user: String): (Double, Int)

  def updateOperation(operation: OperationWithSample, user: String): Int

  def deleteOperation(qualitometer: Int, operationId: Double): Int

  def getCampaignOperation(campaignId: Double, user: String): Seq[OperationAnalysis]

  def findByDate(start: DateTime, hour: Option[DateTime], producer: Option[Double], support: Option[Double], qualitometerId: Double): Option[Operation]

  def findByDate(start: Option[DateTime], end: Option[DateTime], qualitometerId: Double): Seq[Operation]

  def getLastOperation(bssCode: String): Option[Operation]

  def applyOperationsValidation(inputs: Seq[OperationValidationInput]): Int

  def setUpdateDateAndLogin(qualitometer: Double, operationId: Double, user: String)(implicit c: Connection): Int

  def getAllOperationWithSampleFromQualitometerId(qualitometerId: Double): Seq[OperationWithSample]
}
