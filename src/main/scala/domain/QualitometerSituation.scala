/*
 * Pairs an id with year groups and renders them as nested bracket text.
 */
package domain

/**
 * The Double id prints as 3.0, giving [3.0,[[2001,2002]]].
 */
case class QualitometerSituation(id: Double, years: Seq[Seq[Int]]) {
  // Compact form: [id,[[y1,y2],[y3]]]
  def toStringLight: String = {
    "[" + Seq(id,
      "[" + years.map(y => "[" + y.mkString(",") + "]").mkString(",") + "]").mkString(",") + "]"
  }
}
