// Stand-in for the analysis-chain server, a host that can't be had here: a loopback HTTP server that computes
// its answer from the request, for the last segment of the path:
// - CONFORMITE_QUALITE: per row of the "analysis" input, its idStation, numSample, numAnalyse, then CONFORM when
//   the row has a result at least its lq (or has no lq), else NON_CONFORM;
// - IDENT_ABERRANTE: per row of "data_oper", its date, then per parameter column OUTLIER when the value lies
//   outside that column's min-max in "data_histo", NORMAL inside, null without value or history;
// - anything else: 404.
package standin

import java.net.InetSocketAddress

import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import play.api.libs.json._

object ChainServer {
  /**
   * Start the stand-in on 127.0.0.1
   * @param port port to listen on, 0 for a free one
   */
  def start(port: Int): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/", new HttpHandler {
      override def handle(exchange: HttpExchange): Unit = {
        answer(exchange.getRequestURI.getPath.split("/").last, Json.parse(exchange.getRequestBody)) match {
          case Some(rows) =>
            val bytes = Json.stringify(Json.arr(Json.obj("data" -> rows))).getBytes("UTF-8")
            exchange.getResponseHeaders.set("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.length)
            exchange.getResponseBody.write(bytes)
          case None =>
            exchange.sendResponseHeaders(404, -1)
        }
        exchange.close()
      }
    })
    server.start()
    server
  }

  private def answer(chain: String, body: JsValue): Option[Seq[Seq[JsValue]]] = chain match {
    case "CONFORMITE_QUALITE" =>
      Some(input(body, "analysis").map { row =>
        val conform = number(row(4)).exists(result => number(row(8)).forall(result >= _))
        row.take(3).map(id => cell(number(id))) :+ cell(Some(if (conform) "CONFORM" else "NON_CONFORM"))
      })
    case "IDENT_ABERRANTE" =>
      val history = input(body, "data_histo")
      Some(input(body, "data_oper").map { row =>
        cell(number(row.head)) +: row.indices.tail.map { i =>
          val past = history.flatMap(h => number(h(i)))
          cell(number(row(i)).filter(_ => past.nonEmpty).map(v => if (v < past.min || v > past.max) "OUTLIER" else "NORMAL"))
        }
      })
    case _ => None
  }

  private def input(body: JsValue, format: String): Seq[Seq[JsValue]] =
    (body \ "inputs").as[Seq[JsObject]].filter(i => (i \ "idFormat").as[String] == format)
      .flatMap(i => (i \ "data").as[Seq[Seq[JsValue]]])

  private def number(value: JsValue): Option[BigDecimal] = value.asOpt[BigDecimal]

  private def cell(value: Option[Any]): JsValue = Json.obj("value" -> value.map(_.toString))

  def main(args: Array[String]): Unit = {
    val port = args.headOption.fold(9100)(_.toInt)
    start(port)
    println(s"chain stand-in listening on http://127.0.0.1:$port/chains/")
  }
}
