/*
 * Reads and writes sampling operations in qualitometres_points_operations through Anorm over the
 * injected Play Database, along with their sample rows in prelevements and per-station analysis
 * tables whose quoted names the companion object builds from a station code. Most methods open
 * their own connection or transaction. setUpdateDateAndLogin instead runs on the caller's
 * connection, and updateOperation passes its connection implicitly to the sample DAO so both
 * updates share it. New operation numbers are the station's current maximum plus one. Deletion and
 * validation wrap statements on per-station tables in savepoints, so a failure there is undone on
 * its own while the other statements in the transaction still commit.
 */
package dao

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.{OperationDao, SampleDao}
import domain.input.OperationValidationInput
import domain.output.OperationWithSample
import fr.aquasys.daeau.campaign.itf.CampaignParameterDao
import model.{Analysis, Operation, OperationAnalysis, OperationSieau}
import java.util.Locale

import org.joda.time.DateTime
import play.api.db.Database

import scala.util.{Failure, Success, Try}
import AnormOperationDao.analysesTable

/**
 * The sample DAO is used only by updateOperation, and the campaign parameter DAO only by
 * getAnalysisByOperationAndParameter. Every other method issues SQL directly.
 */
class AnormOperationDao @Inject()(database : Database, sampleDao : SampleDao, campaignParameterDao: CampaignParameterDao)  extends OperationDao {
  /**
   * Get an operation by code station & id operation
   * @param idOperation
   * @param idStation
   * @return an operation
   */
  override def find(idOperation : Int, idStation : Double): Option[OperationSieau] = {
    // Looks up one operation by station and operation number. Anorm's singleOpt returns None when
    // no row matches and raises an error when more than one row matches.
    database.withConnection {
      implicit c =>
        SQL"""
           select * from qualitometres_points_operations where codequalitometre = $idStation and codeoperation = $idOperation
           """.as(OperationSieau.parser.singleOpt)
    }
  }

  override def getAll(stationsId : Seq[Double]) : Seq[Operation] = {
    database.withConnection {
      implicit c =>
        // The station sequence is expanded by the interpolator into one bound placeholder per
        // element inside the IN list.
        SQL"""
           select * from qualitometres_points_operations where codequalitometre in ($stationsId)
           """.as(Operation.parser.*)
    }
  }

  /**
   * Get all operations by a stationId
   * @param idQualito
   * @return A sequence of operation
   */
  override def find(idQualito : Double): Seq[OperationSieau]= {
    database.withConnection {
      implicit c =>
        SQL"""
           select * from qualitometres_points_operations where codequalitometre = $idQualito
           """.as(OperationSieau.parser.*)
    }
  }

  /**
   * Create an operation
   * @param operation
   * @return Optional new operation id
   */
  override def insert(operation: Operation ): Option[Double] = {
    // Refuses a duplicate. If the station already has an operation with the same start date, start
    // hour, producer and support, nothing is written and None is returned.
    findByDate(operation.dateStart, operation.hourStart, operation.producer, operation.support, operation.qualitometer) match {
      case Some(_) =>
        None
      case _ =>
        database.withConnection{implicit c =>
          // coalesce turns an empty station into 0, so the first operation gets number 1. If the
          // station's highest number is 4, the new operation gets 5.
          SQL("select coalesce(max(codeoperation),0) from qualitometres_points_operations where codequalitometre={qualitometre}")
            .on('qualitometre -> operation.qualitometer).apply().head match {
            // The insert runs only when the driver returns the maximum as a Double. Any other row
            // shape returns None without writing anything.
            case Row(pk: Double) =>
              val id = pk + 1
              // Optional dates become java.util.Date values. None is bound as SQL null.
              val hourStart = operation.hourStart.map(_.toDate)
              val end = operation.dateEnd.map(_.toDate)
              val hourEnd = operation.hourEnd.map(_.toDate)
              SQL"""
                insert into qualitometres_points_operations(codequalitometre, codeoperation, datedebut,
                                                            heuredebut, datefin,heurefin, commentaires,
                                                            codepoint, codeproducteur,supportbiologique,
                                                            qualification, statut, localisation)
                 values (${operation.qualitometer},$id,${operation.dateStart.toDate},$hourStart,$end,$hourEnd,
                        ${operation.comment}, ${operation.point}, ${operation.producer}, ${operation.support},
                        ${operation.qualification}, ${operation.status}, ${operation.localization})
              """.execute()
              Some(id)
            case _ =>
              None
          }
        }
    }
  }

  /**
   * Update an operation
   *
   * @param field : field in the table to update
   * @param value : new value of the field
   * @param id : operation id
   * @param idStation : station id
   */
  override def update(field : String, value: Any, id: Double, idStation: Double): Unit = {
    database.withConnection{ implicit connection =>
      // Only Int, String, Long, Double and DateTime values are accepted. Any other type throws a
      // MatchError before any SQL runs.
      val realValue: ParameterValue = value match {
        case x: Int => x
        case x: String => x
        case x: Long => x
        case x: Double => x
        case x: DateTime => x.toDate
      }

      // #$field is spliced into the statement text rather than bound, so it must be an existing
      // column name. Only the value and the keys are bound parameters.
      SQL"""
        update qualitometres_points_operations set #$field=$realValue where codeoperation=$id and codequalitometre=$idStation
        """.execute()
    }
  }

  /**
    * Get OperationsSieau
    * @param qualitometer station Id
    * @param operationId operation id
    * @return optional OperationSieau
    */
   override def getOperation(qualitometer : Int, operationId : Double) : Option[OperationSieau] = {
    database.withConnection{
      implicit c =>
        // LIMIT 1 keeps singleOpt from failing if the key matches several rows.
        SQL"SELECT * from qualitometres_points_operations WHERE codequalitometre=$qualitometer AND codeoperation = $operationId LIMIT 1".as(OperationSieau.parser.singleOpt)
    }
  }

  /**
    * Create an operation
    * @param operation operation to create
    * @param user name of the user that create the operation
    * @return new operation id and number of inserted rows
    */
   override def createOperation(operation : OperationSieau, user: String) : (Double, Int) = {
    // The operation row and its sample row are written in one transaction, so either both commit
    // or neither does.
    database.withTransaction{
      implicit c =>
        // The operation number is per station, for example max 7 gives 8. It is computed inside
        // the same transaction as the insert.
        val newId = SQL"select coalesce(max(codeoperation), 0) from qualitometres_points_operations where codequalitometre=${operation.qualitometer}".as(scalar[Double].single) + 1
        // datemaj is stamped with the current time and loginmaj with the given user. Every other
        // column comes from the operation.
        val result : Int = SQL"""INSERT INTO qualitometres_points_operations (codequalitometre,codeoperation,datedebut,heuredebut,datefin,heurefin,longeur,largeurmoyenne,interpretation,
                   qualification,statut,commentaires,modeconservationprincipal,modeconservationsecondaire,superficiemouillee,situationparticuliere,codepoint,codedeterminateur,
                   codeproducteur,codepreleveur,supportbiologique,protocolebiologique,vitesse,ombrag,continu,commentaireresultat,microprelevement,saisonnalite,localisation,
                   contactproducteur,contactpreleveur,contactdeterminateur,methodeanalyse,accreditation,bancarisationautorise,codecampagne,datemaj,loginmaj) values (
                          ${operation.qualitometer},
                          $newId,
                          ${operation.dateStart.map(_.toDate)},
                          ${operation.hourStart.map(_.toDate)},
                          ${operation.dateEnd.map(_.toDate)},
                          ${operation.hourEnd.map(_.toDate)},
                          ${operation.length},
                          ${operation.averageWidth},
                          ${operation.interpretation},
                          ${operation.qualification},
                          ${operation.status},
                          ${operation.comment},
                          ${operation.principalConservationMode},
                          ${operation.secondConservationMode},
                          ${operation.wetArea},
                          ${operation.particularSituation},
                          ${operation.point},
                          ${operation.determiner},
                          ${operation.producer},
                          ${operation.sampler},
                          ${operation.support},
                          ${operation.biologicalProtocol},
                          ${operation.speed},
                          ${operation.shady},
                          ${operation.continue},
                          ${operation.resultComment},
                          ${operation.microSampling},
                          ${operation.seasonality},
                          ${operation.localization},
                          ${operation.producerContact},
                          ${operation.samplerContact},
                          ${operation.determinerContact},
                          ${operation.analysisMethod},
                          ${operation.accreditation},
                          ${operation.bankingAuthorization},
                          ${operation.campaignCode},
                          ${new DateTime().toDate},
                          $user
                          )
          """.executeUpdate()

        // Unlike the operation number, the sample number is the maximum over the whole
        // prelevements table plus one, not per station.
        val sampleId = SQL"select coalesce(max(numprelevement),0) from prelevements".as(scalar[Double].single) + 1
        // The new sample copies the station, start date and start hour, and links to the new
        // operation number. The returned count is the sum of both inserts, normally 2.
        val resultSample : Int = SQL"""
                insert into prelevements(numprelevement, codequalitometre, datedebut, heuredebut,codeoperation)
                values ($sampleId, ${operation.qualitometer}, ${operation.dateStart.map(_.toDate)}, ${operation.hourStart.map(_.toDate)}, $newId)
            """.executeUpdate()

        (newId, result + resultSample)
    }
  }

  /**
    * Update an operation
    *
    * @param operation operation to update
    * @param user : user who maj the operation
    */
   override def updateOperation(operation : OperationWithSample, user: String) : Int = {
    database.withConnection{
      implicit d =>
      // The sample row is updated first, on the same implicit connection. The method returns the
      // sample count plus the operation count.
      val updated = sampleDao.updateWithOperationWithConnection(operation)
      // Rows are matched on station and operation number. Every listed column is overwritten,
      // including with nulls for empty Options, and the update date and login are stamped.
      updated + SQL"""UPDATE qualitometres_points_operations SET
             datedebut = ${operation.dateStart.map(_.toDate)},
             heuredebut = ${operation.hourStart.map(_.toDate)},
             datefin = ${operation.dateEnd.map(_.toDate)},
             heurefin = ${operation.hourEnd.map(_.toDate)},
             longeur = ${operation.length},
             largeurmoyenne = ${operation.averageWidth},
             interpretation = ${operation.interpretation},
             qualification = ${operation.qualification},
             statut = ${operation.status},
             commentaires = ${operation.comment},
             modeconservationprincipal = ${operation.principalConservationMode},
             modeconservationsecondaire = ${operation.secondConservationMode},
             superficiemouillee = ${operation.wetArea},
             situationparticuliere = ${operation.particularSituation},
             codepoint = ${operation.point},
             codedeterminateur = ${operation.determiner},
             codeproducteur = ${operation.producer},
             codepreleveur = ${operation.sampler},
             supportbiologique = ${operation.support},
             protocolebiologique = ${operation.biologicalProtocol},
             vitesse = ${operation.speed},
             ombrag = ${operation.shady},
             continu = ${operation.continue},
             commentaireresultat = ${operation.resultComment},
             microprelevement = ${operation.microSampling},
             saisonnalite = ${operation.seasonality},
             localisation = ${operation.localization},
             contactproducteur = ${operation.producerContact},
             contactpreleveur = ${operation.samplerContact},
             contactdeterminateur = ${operation.determinerContact},
             methodeanalyse = ${operation.analysisMethod},
             accreditation = ${operation.accreditation},
             bancarisationautorise = ${operation.bankingAuthorization},
             codecampagne = ${operation.campaignCode},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user
           WHERE codequalitometre=${operation.qualitometer} AND codeoperation = ${operation.id}
           """.executeUpdate()
    }
  }

  /**
    * Delete an operation
    * @param qualitometer : station id
    * @param operationId : operation id
    * @return number of deleted rows
    */
   override def deleteOperation(qualitometer : Int, operationId : Double) : Int = {
    database.withTransaction{ implicit c =>
      // Dependent rows in the operation's child tables are removed before the operation row
      // itself. Each deleted-row count is added to res.
      var res =  SQL"DELETE FROM qualitometres_operations_prelevements WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE FROM qualitometres_operations_liste WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE FROM qualitometres_operations_resultats WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE FROM qualitometres_operations_rec WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE FROM qualitometres_points_operations_env WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE FROM qualitometres_points_operations_dispositifs WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".executeUpdate()
      res += SQL"DELETE from qualitometres_points_operations WHERE codequalitometre=$qualitometer AND codeoperation=$operationId".executeUpdate()

      // The station's list table is named after the station number and is deleted from under a
      // savepoint. If that delete fails, only the failed statement is rolled back, it counts as 0
      // rows, and the earlier deletes remain in the transaction.
      val saveList = c.setSavepoint("list")
      val resDeleteList = Try{
        // #$qualitometer is spliced into the table name, giving for example qualitometres_liste_12
        // for station 12.
        SQL"DELETE FROM qualitometres_liste_#$qualitometer WHERE codeOperation=$operationId".executeUpdate()
      } match {
        case Success(nbDelete) =>
          c.releaseSavepoint(saveList)
          nbDelete
        case Failure(_) =>
          c.rollback(saveList)
          0
      }

      // The sample numbers are read before their prelevements rows are deleted, because they are
      // needed afterwards to find the rows in the analysis table.
      val samples: List[Double] = SQL"SELECT numPrelevement FROM prelevements WHERE codeQualitometre=$qualitometer AND codeOperation=$operationId".as(scalar[Double].*)
      val codebss : Option[String] = SQL"SELECT codebss FROM qualitometres WHERE codequalitometre=$qualitometer".as(scalar[String].singleOpt)
      if(samples.nonEmpty){
        res += SQL"DELETE FROM prelevements WHERE codeQualitometre=$qualitometer AND numPrelevement in ($samples)".executeUpdate()
        // Analyses are deleted only when the station has a codebss, since that code names the
        // analysis table.
        if(codebss.isDefined){
          val saveAnalysis = c.setSavepoint("analysis")
          val resDeleteAnalysis = Try {
             // The table name comes from analysesTable, which quotes it. A missing table only
             // rolls back to this savepoint and adds 0.
             SQL"DELETE FROM #${analysesTable(codebss.get)} WHERE numPrelevement in ($samples)".executeUpdate()
          } match {
            case Success(nbDelete) =>
              c.releaseSavepoint(saveAnalysis)
              nbDelete
            case Failure(_) =>
              c.rollback(saveAnalysis)
              0
          }

          res += resDeleteAnalysis
        }
      }
      // The list-table count is added last. The result is the total number of rows deleted across
      // all tables.
      res + resDeleteList
    }
  }

  /**
    * Get Operations and analysis corresponding to a campaign
    * @param campaignId : campaign Id
    * @param user : current user
    * @return Sequence of OperationAnalysis
    */
   override def getCampaignOperation(campaignId: Double, user: String) : Seq[OperationAnalysis] = {
    database.withConnection{
      implicit c =>
        // Returns the campaign's operations only when the user is an admin (isadmin '1'), last
        // updated the campaign, or has the campaign's codeintervenant. Otherwise the result is
        // empty.
        val operations = SQL"""select qualitometres_points_operations.*
          from qualitometres_points_operations,
               campagnes_sites,
               campagnes,
               utilisateurs
          where campagnes_sites.codecampagne = campagnes.codecampagne
            and campagnes_sites.codecampagne = qualitometres_points_operations.codecampagne
            and campagnes_sites.codecampagne = $campaignId
            and codesite = codequalitometre
            and login=$user
            and (isadmin='1' or campagnes.loginmaj=$user or campagnes.codeintervenant=utilisateurs.codeintervenant::varchar)""".as(OperationSieau.parser.*)

        // Each operation triggers its own analysis lookup, so there is one extra round of queries
        // per operation.
        operations.map(operation => {
          val analysis = getAnalysisByOperationAndParameter(operation)
          OperationAnalysis(operation, analysis)
        })

    }
  }

  def getAnalysisByOperationAndParameter(operation: OperationSieau): Seq[Analysis] = database.withConnection { implicit c=>
    // single raises an error if the station has no codebss row.
    val bssCode = SQL"select codebss from qualitometres where codequalitometre = ${operation.qualitometer}".as(scalar[String].single)
    val analysis = SQL"""select * from #${analysesTable(bssCode)}
        where numprelevement in (select prelevements.numprelevement from prelevements
        where codequalitometre = ${operation.qualitometer}
        and codeoperation = ${operation.id})""".as(Analysis.parser.*)
    // operation.campaignCode.get throws for an operation without a campaign. Analyses are kept
    // when their parameter matches a campaign parameter and are grouped in the campaign
    // parameters' order. An analysis matched by two parameter rows appears twice.
    campaignParameterDao.get(operation.campaignCode.get).flatMap( params => analysis.filter(analysis => params.parameterCode == analysis.parameter))
  }

  override def findByDate(start: DateTime, hour: Option[DateTime],producer: Option[Double], support: Option[Double], qualitometerId: Double): Option[Operation] = {
    database.withConnection { implicit connection =>
      // "is not distinct from" treats two nulls as equal, so a None hour, producer or support
      // matches rows where that column is null.
      SQL("select * from qualitometres_points_operations " +
        "where codequalitometre={qualitometer} and datedebut={start} " +
        "and heuredebut is not distinct from {hour} and codeproducteur is not distinct from {producer} " +
        "and supportbiologique is not distinct from {support} limit 1").on(
        'qualitometer -> qualitometerId,
        'start -> start.toDate,
        'hour -> hour.map(_.toDate),
        'producer -> producer,
        'support -> support).
        as(Operation.parser.singleOpt)
    }
  }

  override def findByDate(start: Option[DateTime], end: Option[DateTime], qualitometerId: Double): Seq[Operation] = {
    database.withConnection { implicit connection =>
      // A missing start falls back to the Unix epoch, so only the end bound limits the query. Both
      // bounds are inclusive.
      val startDate = start.map(_.toDate).getOrElse(new DateTime(0).toDate)
      end.map(_.toDate) match {
        case Some(endDate) =>
          SQL"""
                    select * from qualitometres_points_operations where codequalitometre=$qualitometerId and
                    datedebut>=$startDate and datedebut <= $endDate""".as(Operation.parser.*)
        case None =>
          SQL"""
                    select * from qualitometres_points_operations where codequalitometre=$qualitometerId and
                    datedebut>=$startDate""".as(Operation.parser.*)
      }
    }
  }

  override def getLastOperation(bssCode: String): Option[Operation] = {
    database.withConnection { implicit connection =>
      // The station is taken from the first row of its analysis table. The query returns the
      // operation with that station's latest start date.
      val table = analysesTable(bssCode)
      // Any failure, such as a missing table, an empty table or no operation, becomes None through
      // Try.
      Try(
        SQL("select * from qualitometres_points_operations where datedebut=(" +
          "select max(datedebut) from qualitometres_points_operations where codequalitometre=" +
        s"(select codequalitometre from $table limit 1)) " +
        s"and codequalitometre=(select codequalitometre from $table limit 1) limit 1")
          .as(Operation.parser.single)
      ).toOption
    }
  }

  override def applyOperationsValidation(inputs: Seq[OperationValidationInput]): Int = {
    database.withTransaction { implicit c =>
      // Each input produces three column lists, one for the operation, one for the sample and one
      // for the analysis table. Only the fields the input defines are added. The per-input counts
      // are summed.
      inputs.map{ input =>
        var sample = scala.collection.mutable.ListBuffer.empty[(String, ParameterValue)]
        var operation = scala.collection.mutable.ListBuffer.empty[(String, ParameterValue)]
        var analysis = scala.collection.mutable.ListBuffer.empty[(String, ParameterValue)]
        if(input.producer.isDefined){
          sample += "codeproducteurprincipal" -> literalValue(input.producer.get)
          operation += "codeproducteur" -> literalValue(input.producer.get)
          analysis += "codeproducteur" -> literalValue(input.producer.get)
        }
        if(input.labo.isDefined){
          sample += "codelaboprincipal" -> literalValue(input.labo.get)
          analysis += "codelabo" -> literalValue(input.labo.get)
        }
        if(input.status.isDefined){
          operation += "statut" -> literalValue(input.status.get)
          analysis += "statutmesure" -> literalValue(input.status.get)
        }
        if(input.qualification.isDefined){
          operation += "qualification" -> literalValue(input.qualification.get)
          analysis += "codequalification" -> literalValue(input.qualification.get)
        }
        if(input.support.isDefined){
          // The support is bound as text for the sample and analysis columns, but as a number for
          // the operation column.
          val supportText: ParameterValue = input.support.get.toString
          sample += "codesupportprincipal" -> supportText
          operation += "supportbiologique" -> literalValue(input.support.get)
          analysis += "codesupport" -> supportText
        }
        if(input.campaign.isDefined){
          operation += "codecampagne" -> literalValue(input.campaign.get)
        }

        // The key parameter names differ from the generated v0, v1 names, so both sets can be
        // passed to the same on call.
        val keys = Seq(
          NamedParameter("qualitometerId", input.qualitometerId),
          NamedParameter("operationId", input.operationId))

        var res = 0

        // An operation or sample update runs only when at least one of its columns was set.
        if(operation.nonEmpty){
          val (assignments, values) = setClause(operation)
          res += SQL(s"UPDATE qualitometres_points_operations SET $assignments WHERE codequalitometre={qualitometerId} AND codeoperation={operationId}").on(values ++ keys: _*).executeUpdate()
        }
        if(sample.nonEmpty){
          val (assignments, values) = setClause(sample)
          res += SQL(s"UPDATE prelevements SET $assignments WHERE codequalitometre={qualitometerId} AND codeoperation={operationId}").on(values ++ keys: _*).executeUpdate()
        }
        // The analysis update runs unconditionally under a savepoint. If analysis is empty,
        // setClause yields an empty SET, the statement fails, and the savepoint rollback discards
        // only that statement.
        val save = c.setSavepoint()
        Try{
          val (assignments, values) = setClause(analysis)
          // Only the first sample of the operation, chosen by LIMIT 1, has its analyses updated.
          SQL(s"""UPDATE ${analysesTable(input.qualitometerCode)} SET $assignments
                     WHERE numprelevement=(SELECT numprelevement FROM prelevements WHERE codequalitometre={qualitometerId} AND codeoperation={operationId} LIMIT 1)""").on(values ++ keys: _*).executeUpdate()
        } match {
          case Success(value) =>
            c.releaseSavepoint(save)
            res += value
          // An analysis failure is printed and not rethrown. It adds nothing to res and leaves the
          // operation and sample updates in the transaction.
          case Failure(e) =>
            println("error on analysis")
            println(e.getMessage)
            c.rollback(save)
        }

        res
      }.sum
    }
  }

  /**
   * Int, Long and Double values are bound unchanged. Anything else is trimmed and parsed as a
   * BigDecimal, so " 12.5 " becomes 12.5 and non-numeric text throws NumberFormatException.
   */
  private def literalValue(value: Any): ParameterValue = value match {
    case x: Int => x
    case x: Long => x
    case x: Double => x
    case x => new java.math.BigDecimal(x.toString.trim)
  }

  /**
   * Builds a SET clause from positional placeholders. Seq(("statut", a), ("qualification", b))
   * gives "statut={v0},qualification={v1}" with parameters v0=a and v1=b. An empty Seq gives an
   * empty string.
   */
  private def setClause(values: Seq[(String, ParameterValue)]): (String, Seq[NamedParameter]) = {
    val parts = values.zipWithIndex.map { case ((column, value), i) =>
      (s"$column={v$i}", NamedParameter(s"v$i", value))
    }
    (parts.map(_._1).mkString(","), parts.map(_._2))
  }

  /**
   * Runs on the caller's connection, so it takes part in whatever transaction the caller has open.
   */
  override def setUpdateDateAndLogin(qualitometer : Double, operationId : Double, user : String)(implicit c:Connection) : Int = {
      SQL"UPDATE qualitometres_points_operations SET datemaj=${new DateTime().toDate}, loginmaj=$user WHERE codequalitometre=$qualitometer AND codeoperation=$operationId".executeUpdate()
  }

  override def getAllOperationWithSampleFromQualitometerId(qualitometerId : Double) : Seq[OperationWithSample] = {
    database.withConnection { implicit connection =>
      // The left join keeps operations that have no sample, with their sample columns null. An
      // operation with several samples is returned once per sample. A null start hour is replaced
      // by a fixed timestamp literal and is never returned as null.
      SQL"""
                select
                    ope.codeoperation,
                    ope.codequalitometre,
                    ope.datedebut,
                    coalesce(ope.heuredebut, '1899-12-30 00:00:00.000000') as heuredebut,
                    datefin,
                    heurefin,
                    longeur,
                    largeurmoyenne,
                    interpretation,
                    qualification,
                    statut,
                    commentaires,
                    modeconservationprincipal,
                    modeconservationsecondaire,
                    superficiemouillee,
                    situationparticuliere,
                    codepoint,
                    codedeterminateur,
                    codeproducteur,
                    codepreleveur,
                    supportbiologique,
                    protocolebiologique,
                    vitesse,
                    ombrag,
                    continu,
                    commentaireresultat,
                    microprelevement,
                    saisonnalite,
                    localisation,
                    contactproducteur,
                    contactpreleveur,
                    contactdeterminateur,
                    methodeanalyse,
                    ope.accreditation,
                    bancarisationautorise,
                    codecampagne,
                    ope.datemaj,
                    ope.loginmaj,
                    referenceproducteurprincipal,
                    codelaboprincipal,
                    numlaboprincipal,
                    referencelaboprincipal,
                    codefractionprincipal
                from qualitometres_points_operations as ope left join prelevements as prel on (ope.codeoperation = prel.codeoperation and ope.codequalitometre = prel.codequalitometre)
                where ope.codequalitometre=$qualitometerId""".as(OperationWithSample.parser.*)
    }
  }
}

/**
 * analysesTable prefixes the code with "analyses_", lowercases it with Locale.ROOT, doubles any
 * embedded double quote and wraps the result in double quotes. For example, code ABC gives
 * "analyses_abc".
 */
object AnormOperationDao {
  /**
   * @return the quoted name of a station's analyses table
   */
  private[dao] def analysesTable(code: String): String =
    "\"" + ("analyses_" + code).toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\""
}
