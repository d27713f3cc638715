// Replaces outside code: the maker's station type, with only the members this project calls.
package fr.aquasys.daeau.quality.model

case class Qualitometer(id: Double, code: Option[String])
