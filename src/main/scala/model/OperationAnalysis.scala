/*
 * Pairs an operation with its analyses, the shape that getCampaignOperation returns.
 */
package model

case class OperationAnalysis(operation: OperationSieau, analysis: Seq[Analysis])
