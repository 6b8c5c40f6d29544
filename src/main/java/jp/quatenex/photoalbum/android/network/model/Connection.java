package jp.quatenex.photoalbum.android.network.model;

/**
 * A social service account linked to the user. serviceType is a ServiceType idx (Twitter,
 * Facebook).
 */
public class Connection {

	private int serviceType;
	private String serviceId;
	private String createDttm;




	public Connection() {
		super();
	}




	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}


	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}


	public void setCreateDttm(String createDttm) {
		this.createDttm = createDttm;
	}
}
