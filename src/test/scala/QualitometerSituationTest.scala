/*
 * Checks that toStringLight prints the id as a double and brackets each year list.
 */
import domain.QualitometerSituation
import org.junit.Assert._
import org.junit.Test

class QualitometerSituationTest {
  @Test def toStringLight(): Unit =
    assertEquals("[3.0,[[2019,2020],[]]]", QualitometerSituation(3, Seq(Seq(2019, 2020), Seq())).toStringLight)
}
