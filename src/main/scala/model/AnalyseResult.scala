package model

import org.joda.time.DateTime

/**
 * A past result of a parameter, the history the outlier chain compares with.
 */
case class AnalyseResult(date: DateTime, parameter: String, result: Double)
