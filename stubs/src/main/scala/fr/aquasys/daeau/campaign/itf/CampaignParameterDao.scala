// Replaces outside code: the maker's campaign parameters, read from the campagnes_parametres table.
package fr.aquasys.daeau.campaign.itf

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import com.google.inject.ImplementedBy
import play.api.db.Database

case class CampaignParameter(campaignId: Double, parameterCode: String)

object CampaignParameter {
  val parser: RowParser[CampaignParameter] =
    get[Double]("codecampagne") ~ get[String]("codeparametre") map {
      case campaignId ~ parameterCode => CampaignParameter(campaignId, parameterCode)
    }
}

@ImplementedBy(classOf[AnormCampaignParameterDao])
trait CampaignParameterDao {
  def get(campaignId: Double): Seq[CampaignParameter]
}

class AnormCampaignParameterDao @Inject()(database: Database) extends CampaignParameterDao {
  /**
   * Get the parameters of a campaign
   * @param campaignId campaign id
   * @return the campaign's parameters
   */
  override def get(campaignId: Double): Seq[CampaignParameter] = database.withConnection { implicit c =>
    SQL"select * from campagnes_parametres where codecampagne = $campaignId".as(CampaignParameter.parser.*)
  }
}
