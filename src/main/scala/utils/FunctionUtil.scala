package utils

import scala.util.Try

object FunctionUtil {
  /**
   * @return the integer the text holds, None when it holds none
   */
  def toInt(s: String): Option[Int] = Try(s.trim.toInt).toOption
}
