package domain.input

/**
 * The codes to set on an operation, its sample and its analyses; a code left empty is not changed.
 */
case class OperationValidationInput(qualitometerId: Double,
                                    operationId: Double,
                                    qualitometerCode: String,
                                    producer: Option[String] = None,
                                    labo: Option[String] = None,
                                    status: Option[String] = None,
                                    qualification: Option[String] = None,
                                    support: Option[String] = None,
                                    campaign: Option[String] = None)
