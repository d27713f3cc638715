/*
 * Exercises the operation DAO of the shared TestApp against its database, one test per query or
 * write: reading, date filters, duplicate-aware inserts, field and full updates, cascading
 * deletes, campaign visibility by user, and validation that writes through to analyses. Each test
 * uses its own station number, so that the ids the DAO numbers from 1 within each station stay
 * predictable, as the assertions on 1.0 and 2.0 show. Rows for stations, samples, lists and users
 * are laid down by TestApp helpers or raw SQL before the DAO calls they feed.
 */
import TestApp._
import anorm._
import domain.input.{AnalysisInput, OperationValidationInput}
import model.Operation
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class OperationDaoTest {
  /**
   * Fixed start time given to every operation built here; tests shift it with plusDays to order
   * operations.
   */
  val day = new DateTime(2020, 3, 1, 10, 0)

  @Test def readOne(): Unit = {
    val (id, _) = operationDao.createOperation(operation(101, day), "tester")
    assertEquals(Some(day), operationDao.find(id.toInt, 101).flatMap(_.dateStart))
    assertEquals(Some("tester"), operationDao.getOperation(101, id).flatMap(_.updateLogin))
    // An id one past the only operation of the station finds nothing.
    assertEquals(None, operationDao.find(id.toInt + 1, 101))
  }

  @Test def stationOperations(): Unit = {
    operationDao.createOperation(operation(102, day), "tester")
    operationDao.createOperation(operation(102, day.plusDays(1)), "tester")
    operationDao.createOperation(operation(103, day), "tester")
    // Ids count from 1 within station 102; station 103's operation does not shift them.
    assertEquals(Seq(1.0, 2.0), operationDao.find(102).map(_.id).sorted)
    assertEquals(3, operationDao.getAll(Seq(102, 103)).size)
  }

  @Test def byDate(): Unit = {
    operationDao.createOperation(operation(104, day), "tester")
    operationDao.createOperation(operation(104, day.plusDays(10)), "tester")
    // The last two options must equal the 3 and 4 that the operation helper fills in; with 5 in
    // their place the lookup finds nothing.
    assertEquals(Some(1.0), operationDao.findByDate(day, Some(day), Some(3), Some(4), 104).map(_.id))
    assertEquals(None, operationDao.findByDate(day, Some(day), Some(3), Some(5), 104))
    // A lower bound alone takes both operations, ten days apart; an upper bound of the next day
    // keeps only the first.
    assertEquals(2, operationDao.findByDate(Some(day), None, 104).size)
    assertEquals(Seq(1.0), operationDao.findByDate(None, Some(day.plusDays(1)), 104).map(_.id))
  }

  @Test def insertUnlessPresent(): Unit = {
    val op = Operation(0, 105, day, Some(day), None, None, Some("first"), None, Some(3), Some(4), None, None, None)
    assertEquals(Some(1.0), operationDao.insert(op))
    // Differing only by comment still counts as present, so nothing is inserted; a different
    // support makes a new row with the next id.
    assertEquals(None, operationDao.insert(op.copy(comment = Some("again"))))
    assertEquals(Some(2.0), operationDao.insert(op.copy(support = Some(6))))
    assertEquals(Seq(Some(4.0), Some(6.0)), operationDao.find(105).sortBy(_.id).map(_.support))
    val bare = op.copy(qualitometer = 115, producer = None, support = None)
    // Without producer and support the duplicate is still caught: Some(1.0) for the first insert,
    // None for the repeat.
    assertEquals((Some(1.0), None), (operationDao.insert(bare), operationDao.insert(bare)))
  }

  @Test def createWithSample(): Unit = {
    // The first value is the new id, the second is 2 on each creation, and both operations come
    // back with their sample.
    assertEquals((1.0, 2), operationDao.createOperation(operation(106, day), "tester"))
    assertEquals((2.0, 2), operationDao.createOperation(operation(106, day), "tester"))
    assertEquals(2, operationDao.getAllOperationWithSampleFromQualitometerId(106).size)
  }

  @Test def updateField(): Unit = {
    val (id, _) = operationDao.createOperation(operation(107, day), "tester")
    // Station 116 also gets an operation with id 1, so the check below shows that update touches
    // only the row of station 107.
    operationDao.createOperation(operation(116, day), "tester")
    operationDao.update("commentaires", "checked", id, 107)
    operationDao.update("datefin", day.plusDays(1), id, 107)
    val updated = operationDao.find(id.toInt, 107).get
    assertEquals((Some("checked"), Some(day.plusDays(1))), (updated.comment, updated.dateEnd))
    assertEquals(None, operationDao.find(id.toInt, 116).get.comment)
    // Needs an implicit connection from the caller; returns 1 for the single row stamped.
    database.withConnection { implicit c => assertEquals(1, operationDao.setUpdateDateAndLogin(107, id, "other")) }
    assertEquals(Some("other"), operationDao.find(id.toInt, 107).get.updateLogin)
  }

  @Test def updateWithSample(): Unit = {
    operationDao.createOperation(operation(108, day), "tester")
    val read = operationDao.getAllOperationWithSampleFromQualitometerId(108).head
    // Expects 2 from the update, and the new comment, labo and login to be read back through the
    // same with-sample query.
    assertEquals(2, operationDao.updateOperation(read.copy(comment = Some("new"), labo = Some(12)), "editor"))
    val after = operationDao.getAllOperationWithSampleFromQualitometerId(108).head
    assertEquals((Some("new"), Some(12.0), Some("editor")), (after.comment, after.labo, after.updateLogin))
  }

  @Test def deleteWithAllThatHangsOnIt(): Unit = {
    station(109, "BSS109")
    val (id, _) = operationDao.createOperation(operation(109, day), "tester")
    analysisDao.create("BSS109", 109, sampleOf(109, id), AnalysisInput("1340", Some(1), None, None, None, None))
    database.withConnection { implicit c =>
      // Builds the station's own list table so that the delete also clears it; with analysis, list
      // and list-link rows the delete reports 5.
      SQL"create table qualitometres_liste_109 (codeoperation double precision)".execute()
      SQL"insert into qualitometres_liste_109 values ($id)".execute()
      SQL"insert into qualitometres_operations_liste values (109, $id)".execute()
    }
    assertEquals(5, operationDao.deleteOperation(109, id))
    assertEquals((Nil, Nil), (operationDao.find(109), analysisDao.getByStation("BSS109")))
  }

  @Test def deleteWithoutListOrAnalysesTable(): Unit = {
    station(110, "BSS110")
    val (id, _) = operationDao.createOperation(operation(110, day), "tester")
    // Without those extra rows the delete reports 2, and the station then has no operation with
    // sample left.
    assertEquals(2, operationDao.deleteOperation(110, id))
    assertEquals(Nil, operationDao.getAllOperationWithSampleFromQualitometerId(110))
  }

  @Test def campaignOperationsByRights(): Unit = {
    station(111, "BSS111")
    val (id, _) = operationDao.createOperation(operation(111, day, Some(20)), "tester")
    Seq("1340", "1301").foreach(p =>
      analysisDao.create("BSS111", 111, sampleOf(111, id), AnalysisInput(p, Some(1), None, None, None, None)))
    database.withConnection { implicit c =>
      // Campaign 20, owned by owner and carrying 7, covers station 111 and only parameter 1340, so
      // the 1301 analysis must not appear.
      SQL"insert into campagnes values (20, 'owner', '7')".execute()
      SQL"insert into campagnes_sites values (20, 111)".execute()
      SQL"insert into campagnes_parametres values (20, '1340')".execute()
      // An admin flag of 1, the owner's login and member's 7 each grant the campaign; stranger
      // matches none and gets Nil.
      Seq(("admin", "1", 1), ("owner", "0", 2), ("member", "0", 7), ("stranger", "0", 3)).foreach { case (l, a, i) =>
        SQL"insert into utilisateurs values ($l, $a, $i)".execute()
      }
    }
    Seq("admin", "owner", "member").foreach { user =>
      val Seq(found) = operationDao.getCampaignOperation(20, user)
      assertEquals((id, Seq("1340")), (found.operation.id, found.analysis.map(_.parameter)))
    }
    assertEquals(Nil, operationDao.getCampaignOperation(20, "stranger"))
  }

  @Test def lastOperation(): Unit = {
    station(112, "BSS112")
    operationDao.createOperation(operation(112, day), "tester")
    val (last, _) = operationDao.createOperation(operation(112, day.plusDays(5)), "tester")
    // The analysis hangs on operation 1, yet the later-dated operation is expected as the
    // station's last.
    analysisDao.create("BSS112", 112, sampleOf(112, 1), AnalysisInput("1340", Some(1), None, None, None, None))
    assertEquals(Some(last), operationDao.getLastOperation("BSS112").map(_.id))
    assertEquals(None, operationDao.getLastOperation("NOTABLE"))
  }

  @Test def validationOfSomeCodes(): Unit = {
    station(113, "BSS113")
    val (id, _) = operationDao.createOperation(operation(113, day), "tester")
    val sample = sampleOf(113, id)
    analysisDao.create("BSS113", 113, sample, AnalysisInput("1340", Some(1), None, None, None, None))
    val input = OperationValidationInput(113, id, "BSS113", producer = Some("5"), support = Some("8"))
    // Expects 3 from one input, with producer and support written to both operation and analysis,
    // the analysis keeping support as text.
    assertEquals(3, operationDao.applyOperationsValidation(Seq(input)))
    val op = operationDao.find(id.toInt, 113).get
    assertEquals((Some(5.0), Some(8.0), None), (op.producer, op.support, op.status))
    val analysis = analysisDao.getByStation("BSS113", sample).head
    assertEquals((Some(5.0), Some("8"), None), (analysis.producer, analysis.support, analysis.status))
    // Only a campaign given: 1 is expected, and the operation takes campaign code 9.
    assertEquals(1, operationDao.applyOperationsValidation(Seq(input.copy(producer = None, support = None, campaign = Some("9")))))
    assertEquals(Some(9.0), operationDao.find(id.toInt, 113).get.campaignCode)
  }

  @Test def operationsWithSample(): Unit = {
    val (id, _) = operationDao.createOperation(operation(114, day), "tester")
    val Seq(read) = operationDao.getAllOperationWithSampleFromQualitometerId(114)
    // The hour start reads back as the helper's start date, and labo stays empty.
    assertEquals((id, Some(day), None), (read.id, read.hourStart, read.labo))
  }

  /**
   * single fails unless exactly one sample matches the station and operation.
   */
  private def sampleOf(station: Double, operationId: Double): Double = database.withConnection { implicit c =>
    SQL"select numprelevement from prelevements where codequalitometre = $station and codeoperation = $operationId"
      .as(SqlParser.scalar[Double].single)
  }
}
