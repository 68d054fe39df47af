package com.dravalin.vbookz_pdf.data.model;

/**
 * Describes one installable voice language. Equality and hashing depend only on productId.
 */
public class Language {
	private String epubLanguage = null;
	private String acapellaLanguage = null;
	private String downloadURL = null;
	private String productId = null;
	private String minDownloadVersion = null;
	private String maxDownloadVersion = null;
	/**
	 * A value of 0 means no resource has been assigned.
	 */
	private int nameResourceId = 0;
	private int flagResourceId = 0;
	private String maleLanguagePack = null;
	private String femaleLanguagePack = null;
	/**
	 * Constructor
	 * 
	 * @param epubLanguage
	 * 		Language code, which is used in EPUB file
	 * @param acapellaLanguage
	 * 		Language code, which is used in Acapela SDK
	 * @param downloadURL
	 * 		URL for downloading language pack
	 * @param productId
	 * 		Product identifier
	 * @param minDownloadVersion
	 * 		Minimum language pack version supported by the application
	 * @param maxDownloadVersion
	 * 		Maximum language pack version supported by the application
	 * @param nameResourceId
	 * 		Language name resource identifier
	 * @param flagResourceId
	 * 		Flag image resource identifier
	 * @param maleLanguagePack
	 * 		Name of the male voice pack
	 * @param femaleLanguagePack
	 * 		Name of the female voice pack
	 */
	public Language(String epubLanguage, String acapellaLanguage, String downloadURL, String productId, String minDownloadVersion, String maxDownloadVersion, int nameResourceId, int flagResourceId, String maleLanguagePack, String femaleLanguagePack) {
		this.epubLanguage = epubLanguage;
		this.acapellaLanguage = acapellaLanguage;
		this.downloadURL = downloadURL;
		this.productId = productId;
		this.minDownloadVersion = minDownloadVersion;
		this.maxDownloadVersion = maxDownloadVersion;
		this.nameResourceId = nameResourceId;
		this.flagResourceId = flagResourceId;
		this.maleLanguagePack = maleLanguagePack;
		this.femaleLanguagePack = femaleLanguagePack;
	}
	
	public String getMaleLanguagePack() {
		return maleLanguagePack;
	}

	public String getFemaleLanguagePack() {
		return femaleLanguagePack;
	}

	/**
	 * Must stay consistent with equals, so it hashes productId only. A null productId gives 31 * 1
	 * + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((productId == null) ? 0 : productId.hashCode());
		return result;
	}
	
	/**
	 * Two instances with the same productId are equal even if their URLs, codes or voices differ.
	 * Two null productIds also compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Language other = (Language) obj;
		if (productId == null) {
			if (other.productId != null)
				return false;
		} else if (!productId.equals(other.productId))
			return false;
		return true;
	}

	/**
	 * Getter
	 * 
	 * @return URL to download language pack
	 */
	public String getDownloadURL () {
		return downloadURL;
	}
	
	/**
	 * Setter
	 * 
	 * @param downloadURL URL to download language pack
	 */
	public void setDownloadURL (String downloadURL) {
		// downloadURL is not part of equals or hashCode. Changing it leaves a Language's identity
		// in sets and maps unchanged.
		this.downloadURL = downloadURL;
	}
	
	/**
	 * Getter
	 * 
	 * @return Language code, which is used in EPUB 
	 */
	public String getEpubLanguage () {
		return epubLanguage;
	}
	
	/**
	 * Getter
	 * 
	 * @return Language code, which is used in Acapela SDK 
	 */
	public String getAcapellaLanguage () {
		return acapellaLanguage;
	}

	/**
	 * Getter
	 * 
	 * @return Product identifier
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * Getter
	 * 
	 * @return Minimum language pack version, which can work with this version of the application
	 */
	public String getMinDownloadVersion() {
		return minDownloadVersion;
	}

	/**
	 * Getter
	 * 
	 * @return Maximum language pack version, which can work with this version of the application
	 */
	public String getMaxDownloadVersion() {
		return maxDownloadVersion;
	}

	/**
	 * Getter
	 * 
	 * @return Language name resource identifier
	 */
	public int getNameResourceId() {
		return nameResourceId;
	}

	/**
	 * Getter
	 * 
	 * @return Resource identifier of the flag image
	 */
	public int getFlagResourceId() {
		return flagResourceId;
	}	

}
