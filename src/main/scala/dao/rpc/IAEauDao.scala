/*
 * Sends quality analyses to a remote processing chain over HTTP through the implicit WSClient and
 * turns the reply into per-analysis results. The conformity call posts one table of analysis rows
 * with thirteen fixed columns. The outlier call posts a historical table and a current table, each
 * pivoted into one row per date with one column per parameter code. Both calls block for up to
 * five minutes, read the reply as a sequence of IAEauResult and use only the first element's data.
 * On any failure they log the error and return a fallback instead of throwing.
 */
package dao.rpc

import javax.inject.Singleton

import model.{ AnalyseResult, ConformityResult, OutlierResult }
import org.joda.time.DateTime
import play.api.libs.json.Json
import play.api.libs.ws.WSClient
import fr.aquasys.rabbitmq.util.LogUtil
import utils.{ FunctionUtil, QualityConstants }
import fr.aquasys.daeau.quality.model.AnalyseConformity
import fr.aquasys.daeau.iaeau.model.IAEauResult

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

@Singleton
class IAEauDao {

  /**
   * Builds the CONFORMITE_QUALITE request, posts it and maps each returned data row through
   * ConformityResult.toResult; `codes` is sent as the batch code.
   */
  def getConformityResult(user:String, analysis: Seq[AnalyseConformity], codes : String)
                         (implicit logUtil: LogUtil, ws: WSClient): Seq[ConformityResult] = {
    try {
      val url: String = {
        // The chain code appended here must match the "chainCode" field in the body.
        QualityConstants.IAEAU_CHAIN_URL + "CONFORMITE_QUALITE"
      }
      val content = Json.obj(
        "sieauUser" -> user,
        "batchCode" -> codes,
        "sieauInstance" -> System.getenv("APPLICATION_NAME"),
        "chainCode" -> "CONFORMITE_QUALITE",
        "overrideInputNodes" -> Json.arr(2),
        "outputsToTake" -> Json.arr(2),
        "inputs" -> Json.arr(
          Json.obj(
            "id" -> 1,
            "idFormat" -> "analysis",
            "dataColumns" -> Json.arr(
              Json.obj(
                "column" -> 1,
                "name" -> "idStation",
                "dataFormat" -> "integer"
              ),
              Json.obj(
                "column" -> 2,
                "name" -> "numSample",
                "dataFormat" -> "integer"
              ),
              Json.obj(
                "column" -> 3,
                "name" -> "numAnalyse",
                "dataFormat" -> "integer"
              ),
              Json.obj(
                "column" -> 4,
                "name" -> "parameter",
                "dataFormat" -> "integer"
              ),
              Json.obj(
                "column" -> 5,
                "name" -> "result",
                "dataFormat" -> "number"
              ),
              Json.obj(
                "column" -> 6,
                "name" -> "qualification",
                "dataFormat" -> "integer"
              ),
              Json.obj(
                "column" -> 7,
                "name" -> "status",
                "dataFormat" -> "integer"
              ),
              Json.obj(
                "column" -> 8,
                "name" -> "remark",
                "dataFormat" -> "integer"
              ),
              Json.obj(
                "column" -> 9,
                "name" -> "lq",
                "dataFormat" -> "number"
              ),
              Json.obj(
                "column" -> 10,
                "name" -> "ld",
                "dataFormat" -> "number"
              ),
              Json.obj(
                "column" -> 11,
                "name" -> "sampleDate",
                "dataFormat" -> "integer"
              ),
              Json.obj(
                "column" -> 12,
                "name" -> "AnalyseDate",
                "dataFormat" -> "integer"
              ),
              Json.obj(
                "column" -> 13,
                "name" -> "unit",
                "dataFormat" -> "integer"
              )),
            "data" -> Json.toJson(
              analysis.map(a => {
                // If the analysis' own qualification or status does not convert to an integer, the
                // operation-level value is sent in its place.
                val qualification = FunctionUtil.toInt(a.qualification.getOrElse(""))
                val status = FunctionUtil.toInt(a.status.getOrElse(""))
                // Values must stay in the order of dataColumns 1 to 13, because the remote side
                // matches cells by column position.
                Json.arr(
                  a.stationId,
                  a.numSample,
                  a.numAnalyse,
                  FunctionUtil.toInt(a.parameter.getOrElse("")),
                  a.result,
                  if (qualification.isDefined) qualification else a.operationQualification,
                  if (status.isDefined) status else a.operationStatus,
                  FunctionUtil.toInt(a.remark.getOrElse("")),
                  a.lq,
                  a.ld,
                  a.sampleDate,
                  a.analyseDate,
                  FunctionUtil.toInt(a.unit.getOrElse(""))
                )
              })
            )
          ))
      )
      // Blocks the calling thread; a timeout or connection error throws and falls into the catch
      // below.
      val result = Await.result(ws.url(url).withHeaders("Authorization" -> "token").post(content), 5 minutes).json
      result.validate[Seq[IAEauResult]].fold(
        err => {
          logUtil.error(err.toString)
          // Fallback keeps one result per input analysis with its station, sample and analysis
          // numbers, marked UNDEFINED_CONFORMITY.
          analysis.map(a => ConformityResult(a.stationId, a.numSample, a.numAnalyse, Seq("UNDEFINED_CONFORMITY")))
        }, {
          read: Seq[IAEauResult] =>
            // Only the first IAEauResult is read; an empty reply makes head throw, which the catch
            // turns into the same fallback.
            read.head.data.map(res => ConformityResult.toResult(res))
        })
    } catch {
      // Any exception, including a JSON failure or a failed HTTP call, yields the
      // undefined-conformity fallback for every analysis.
      case e: Exception =>
        logUtil.error(e.getMessage)
        analysis.map(a => ConformityResult(a.stationId, a.numSample, a.numAnalyse, Seq("UNDEFINED_CONFORMITY")))
    }
  }

  /**
   * Sends historical and current values to IDENT_ABERRANTE and maps each returned cell to an
   * OutlierResult for stationId; `code` is the batch code.
   */
  def getOutlierResult(user:String, analysis: Seq[AnalyseConformity], prevAnalysis: Seq[AnalyseResult],
                       parameterCodes: Seq[String], stationId: Double, code : String)(implicit logUtil: LogUtil, ws: WSClient): Seq[OutlierResult] = {
    try {
      val url: String = {
        QualityConstants.IAEAU_CHAIN_URL + "IDENT_ABERRANTE"
      }
      // Running column number: with codes Seq("A","B"), date is column 1, A is column 2 and B is
      // column 3.
      var cpt = 1

      // column 1 is the date, each parameter code gets the next column
      val headers = Json.toJson(
        Json.obj(
          "column" -> 1,
          "name" -> "date",
          "dataFormat" -> "date"
        ) +:
        parameterCodes.map { code =>
          cpt += 1
          Json.obj(
            "column" -> cpt,
            "name" -> code,
            "dataFormat" -> "number"
          )
        })

      // Historical analyses are grouped by epoch milliseconds, and rows are emitted in ascending
      // date order.
      val prevAnalysisGroup = prevAnalysis.groupBy(_.date.toDate.getTime)
      val dataHisto = prevAnalysisGroup.keys.toSeq.sorted.map{ key =>
        val paramValue = parameterCodes.map{ code =>
          // Takes the first analysis for this code on this date, so duplicates after it are
          // ignored; a missing code becomes a JSON null cell.
          val found = prevAnalysisGroup.getOrElse(key, Seq()).find(a => a.parameter == code && a.date.toDate.getTime == key)
          Json.toJson(found.map(_.result))
        }
        // A row looks like [1500000000000, 7.2, null] for codes A and B when B has no value on
        // that date.
        Json.toJson(key) +: paramValue
      }

      // Captured once so every analysis without a sample date falls into the same group.
      val now = DateTime.now()
      val analysisGroup = analysis.groupBy(_.sampleDate.getOrElse(now).toDate.getTime)
      val dataOper = analysisGroup.keys.toSeq.sorted.map{ key =>
        val paramValue = parameterCodes.map{ code =>
          val found = analysisGroup.getOrElse(key, Seq()).find(a =>
            a.parameter.getOrElse("") == code && a.sampleDate.getOrElse(now).toDate.getTime == key)
          Json.toJson(found.map(_.result))
        }
        Json.toJson(key) +: paramValue
      }

      val content = Json.obj(
        "sieauUser" -> user,
        "batchCode" -> code,
        "sieauInstance" -> System.getenv("APPLICATION_NAME"),
        "chainCode" -> "IDENT_ABERRANTE",
        "overrideInputNodes" -> Json.arr(2,3),
        "outputsToTake" -> Json.arr(3),
        "inputs" -> Json.arr(
          Json.obj(
            "id" -> 1,
            "idFormat" -> "data_histo",
            "dataColumns" -> headers,
            "data" -> Json.toJson(dataHisto)
          ),
          Json.obj(
            "id" -> 2,
            "idFormat" -> "data_oper",
            "dataColumns" -> headers,
            "data" -> Json.toJson(dataOper)
          ))
      )
      val result = Await.result(ws.url(url).withHeaders("Authorization" -> "token").post(content), 5 minutes).json
      result.validate[Seq[IAEauResult]].fold(
        err => {
          logUtil.error(err.toString)
          // A reply that does not parse gives no outliers rather than an error.
          Seq()
        }, {
          read: Seq[IAEauResult] =>
            // first value of each row is the date, the others follow the parameter codes order
            read.head.data.flatMap(res => {
              // The first cell is read as epoch milliseconds; an empty cell makes get throw, and
              // the catch returns an empty result.
              val date = new DateTime(res.head.value.get.toLong)
              res.tail.zipWithIndex.map{ case(value, i) => {
                // Cell i matches parameterCodes(i) because the headers list the codes in order
                // from column 2; a row longer than the code list throws and the whole call returns
                // empty.
                OutlierResult.toResult(stationId, date, parameterCodes(i), value)
              }}
            })
        })
    }
    catch {
      // Any exception, including a timeout or a malformed row, yields an empty sequence after
      // logging.
      case e: Exception =>
        logUtil.error(e.getMessage)
        Seq()
    }
  }
}
