// Replaces outside code: the maker's logging helper, logging through Play's Logger.
package fr.aquasys.rabbitmq.util

import play.api.Logger

class LogUtil {
  def error(message: String): Unit = Logger.error(message)
}
