package utils

object QualityConstants {
  /**
   * Address of the analysis-chain server, the chain code appended: the IAEAU_CHAIN_URL system property, else the
   * environment variable of that name, else a local server.
   */
  def IAEAU_CHAIN_URL: String =
    sys.props.get("IAEAU_CHAIN_URL").orElse(sys.env.get("IAEAU_CHAIN_URL")).getOrElse("http://localhost:9100/chains/")
}
