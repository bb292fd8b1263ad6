/*
 * Decides whether two SSL configuration XML elements describe the same settings. isSslConfigSame
 * first compares the protocol attribute, then turns each element's children into an
 * SSLConfiguration holding a KeyConfiguration and a TrustConfiguration and compares those with
 * equals. Passwords pass through getDecrytedString when these are built, so comparison uses the
 * returned values. ObjectUtil.isDotNet() decides which key fields are read and compared and
 * whether trust settings are read or matter at all. Any exception during parsing or comparison is
 * logged and counted as a difference.
 */
package com.raldevik.msglog.socketimpl;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.net.ssl.configuration.SSLConfigurationParser;
import com.raldevik.util.security.EncryptionEngine;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.deser.ChildIterator;
import com.raldevik.util.xml.deser.DeserializationUtilities;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public final class SecureConfigurationUtil {

	private static final String CLASS_LOCAL = "SecureConfigurationUtil";
	private static final String CLASS_NAME = "com.raldevik.util.net.ssl." +
																						CLASS_LOCAL;
	/**
	 * Receives the warning written when parsing or comparing fails.
	 */
	private static Logger logger = APLogManager.getLogger(CLASS_NAME);
		
	/**
	 * Only static methods are used, so no instances are made.
	 */
	private SecureConfigurationUtil() {
	}

	/**
	 * Protocol attributes are compared first, and only if they match are key and trust settings
	 * parsed. An exception at any point yields false, so the settings count as changed.
	 */
	public static boolean isSslConfigSame(Element oldSslConfig, Element newSslConfig) {
		boolean configSame = false;
		try {
			//Compare the protocols.
			configSame = areStringAttributesSame(oldSslConfig, newSslConfig, "protocol");
			if (!configSame) {
				return false;
			}
			// Both elements are fully parsed before anything is compared.
			SSLConfiguration oldSSLConfig = getSSLConfiguration(oldSslConfig);
			SSLConfiguration newSSLConfig = getSSLConfiguration(newSslConfig);
			// A missing key or trust section matches only a missing section on the other side.
			configSame = oldSSLConfig.equals(newSSLConfig);
			return configSame;			
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error in parsing SSL configurations (Old or New) ", e);
			configSame = false;
		}
		return configSame;
	}

	/**
	 * Null passes through; a value the engine reports as encrypted is replaced by
	 * EncryptionEngine.decrypt's result, and any other is returned unchanged.
	 */
	protected static String getDecrytedString(String passwd) {
		if (passwd == null) return passwd;
		EncryptionEngine.EncryptionInfo info = EncryptionEngine.getEncryptionInfo(passwd);
		return info.isEncrypted ? EncryptionEngine.decrypt(passwd) : passwd;
	}

	/**
	 * Scans the children in order and reads only the key manager and Java trust manager elements;
	 * if one appears more than once the last one wins, and a section that never appears stays
	 * null.
	 */
	private static SSLConfiguration getSSLConfiguration(final Element sslConfig) {
		final ChildIterator children = new ChildIterator(sslConfig);
		Element element;
		Set cipherSet =  new HashSet();
		TrustConfiguration trustConfig = null;
		KeyConfiguration keyConfig = null;
		while ((element = children.get()) != null) {
			if (DeserializationUtilities.isExpected(element, "http://namespace.raldevik.com/amf", "keyManagerConfiguration", false)) {
				// When ObjectUtil.isDotNet() is true, keys are identified by location, store name
				// and key name with no passwords; otherwise the keystore location, password, type,
				// alias and alias password are read.
				if (ObjectUtil.isDotNet()) {
					String storeLocation = SSLConfigurationParser.stringValue("location", element, true);
					String storeName =  SSLConfigurationParser.stringValue("name", element, true);
					String keyName = SSLConfigurationParser.stringValue("keyName", element, true);
					keyConfig = new KeyConfiguration(storeLocation, storeName, keyName);
				} else {
					String storeLocation = SSLConfigurationParser.stringValue("location", element, true);
					String storePassword = SSLConfigurationParser.stringValue("password", element, true);
					String storeType = SSLConfigurationParser.stringValue("type", element, true);
					String keyAlias = SSLConfigurationParser.stringValue("keyAlias", element, true);
					String keyAliasPass = SSLConfigurationParser.stringValue("keyAliasPassword", element, true);
					// The manager type is fixed and the manager class null, so these two fields
					// agree between any two parsed configurations.
					keyConfig = new KeyConfiguration(storeLocation, storePassword, storeType, keyAlias, keyAliasPass, "KS_KEY_MANAGER", null);
				}
			} else if (DeserializationUtilities.isExpected(element, "http://namespace.raldevik.com/amf", "JavaTrustManagerConfiguration", false)) {
				// When ObjectUtil.isDotNet() is true, trust settings are not read and trustConfig
				// stays null.
				if (!ObjectUtil.isDotNet()) {
					String storeLocation = SSLConfigurationParser.stringValue("location", element, true);
					String storePassword = SSLConfigurationParser.stringValue("password", element, true);
					String storeType = SSLConfigurationParser.stringValue("type", element, true);
					String storeContent = SSLConfigurationParser.stringValue("TrustStoreContent", element, false);
					trustConfig = new TrustConfiguration(storeLocation, storePassword, storeType, storeContent, "PKIX_KS_TRUST_MANAGER", null);
				}
			}
			//set the children for the next iteration.
			children.consume();
		}
		return new SSLConfiguration(cipherSet, trustConfig, keyConfig);
	}

	/**
	 * Value compared by isSslConfigSame; the constructor copies the given cipher names into its
	 * own set, and a null set leaves it empty.
	 */
	private static class SSLConfiguration {
		private Set cipherSuites = new HashSet();
		private TrustConfiguration trustConfig;
		private KeyConfiguration keyConfig;

		public SSLConfiguration(Set cipherSuites, TrustConfiguration trustConfig, KeyConfiguration keyConfig) {
			if (cipherSuites != null) {
				this.cipherSuites.addAll(cipherSuites);
			}
			this.trustConfig = trustConfig;
			this.keyConfig = keyConfig;
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SSLConfiguration)) return false;

			final SSLConfiguration sslConfiguration = (SSLConfiguration) o;

			if (!cipherSuites.equals(sslConfiguration.cipherSuites)) return false;
			if (keyConfig != null ? !keyConfig.equals(sslConfiguration.keyConfig) : sslConfiguration.keyConfig != null) return false;
			if (trustConfig != null ? !trustConfig.equals(sslConfiguration.trustConfig) : sslConfiguration.trustConfig != null) return false;

			return true;
		}

		/**
		 * Combines the same three fields that equals compares, with multiplier 29, so equal
		 * configurations hash alike.
		 */
		public int hashCode() {
			int result;
			result = cipherSuites.hashCode();
			result = 29 * result + (trustConfig != null ? trustConfig.hashCode() : 0);
			result = 29 * result + (keyConfig != null ? keyConfig.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Trust store settings, with the password kept as getDecrytedString returned it.
	 */
	private static class TrustConfiguration {
		private String storeLocation;
		private String storePassword;
		private String storeType;
		private String managerType;
		private String managerClass;
		private String storeContent;

		public TrustConfiguration(String storeLocation, String storePassword, String storeType, String storeContent, String managerType, String managerClass) {
			this.storeLocation = storeLocation;
			this.storePassword = getDecrytedString(storePassword);
			this.storeType = storeType;
			this.managerType = managerType;
			this.managerClass = managerClass;
			this.storeContent = storeContent;
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof TrustConfiguration)) return false;

			final TrustConfiguration trustConfig = (TrustConfiguration) o;
			// When ObjectUtil.isDotNet() is true, any two trust configurations are equal, and
			// hashCode returns 0 to match.
			if (ObjectUtil.isDotNet()) return true;
			if (managerClass != null ? !managerClass.equals(trustConfig.managerClass) : trustConfig.managerClass != null) return false;
			if (managerType != null ? !managerType.equals(trustConfig.managerType) : trustConfig.managerType != null) return false;
			// Location, password and type are compared by calling equals on this object's value,
			// so a null there throws, which isSslConfigSame catches and reports as a difference.
			if (!storeLocation.equals(trustConfig.storeLocation)) return false;
			if (!storePassword.equals(trustConfig.storePassword)) return false;
			if (!storeType.equals(trustConfig.storeType)) return false;
			if (storeContent != null ? !storeContent.equals(trustConfig.storeContent) : trustConfig.storeContent != null) return false;

			return true;
		}

		public int hashCode() {
			int result = 0;
			if (!ObjectUtil.isDotNet()) {
				result = storeLocation.hashCode();
				result = 29 * result + storePassword.hashCode();
				result = 29 * result + storeType.hashCode();
				result = 29 * result + (storeContent != null ? storeContent.hashCode() : 0);
				result = 29 * result + (managerType != null ? managerType.hashCode() : 0);
				result = 29 * result + (managerClass != null ? managerClass.hashCode() : 0);
			}
			return result;
		}
	}

	/**
	 * Key manager settings in two shapes: the seven-argument constructor fills the keystore fields
	 * and decrypts both passwords, and the three-argument one fills only location, store name and
	 * key name. equals and hashCode read the shape that matches ObjectUtil.isDotNet().
	 */
	private static class KeyConfiguration {
		private String storeLocation;
		private String storePassword;
		private String storeType;
		private String keyAlias;
		private String keyAliasPassword;
		private String managerType;
		private String managerClass;
		private String storeName;
		private String keyName;


		public KeyConfiguration(String storeLocation, String storePassword, String storeType, String keyAlias, String keyAliasPassword, String managerType, String managerClass) {
			this.storeLocation = storeLocation;
			this.storePassword = getDecrytedString(storePassword);
			this.storeType = storeType;
			this.keyAlias = keyAlias;
			this.keyAliasPassword = getDecrytedString(keyAliasPassword);
			this.managerType = managerType;
			this.managerClass = managerClass;
		}

		public KeyConfiguration(String storeLocation, String storeName, String keyName) {
			this.storeLocation = storeLocation;
			this.storeName = storeName;
			this.keyName = keyName;
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof KeyConfiguration)) return false;
			final KeyConfiguration keyConfig = (KeyConfiguration) o;
			// Location is compared in both branches; each branch then compares only the fields its
			// matching constructor sets.
			if (!storeLocation.equals(keyConfig.storeLocation)) return false;
			if (ObjectUtil.isDotNet()) {
				if (!storeName.equals(keyConfig.storeName)) return false;
				if (!keyName.equals(keyConfig.keyName)) return false;
			} else {
				if (!keyAlias.equals(keyConfig.keyAlias)) return false;
				if (!keyAliasPassword.equals(keyConfig.keyAliasPassword)) return false;
				if (managerClass != null ? !managerClass.equals(keyConfig.managerClass) : keyConfig.managerClass != null) return false;
				if (managerType != null ? !managerType.equals(keyConfig.managerType) : keyConfig.managerType != null) return false;
				if (!storePassword.equals(keyConfig.storePassword)) return false;
				if (!storeType.equals(keyConfig.storeType)) return false;
			}
			return true;
		}

		/**
		 * Hashes the same fields equals compares on the current branch, so equal keys hash alike.
		 */
		public int hashCode() {
			int result;
			result = storeLocation.hashCode();
			if (ObjectUtil.isDotNet()) {
				result = 29 * result + storeName.hashCode();
				result = 29 * result + keyName.hashCode();
			} else {
				result = 29 * result + storePassword.hashCode();
				result = 29 * result + storeType.hashCode();
				result = 29 * result + keyAlias.hashCode();
				result = 29 * result + keyAliasPassword.hashCode();
				result = 29 * result + (managerType != null ? managerType.hashCode() : 0);
				result = 29 * result + (managerClass != null ? managerClass.hashCode() : 0);
			}
			return result;
		}
	}

	/**
	 * Reads the named attribute from both elements; two nulls count as equal, a single null as
	 * different.
	 */
	private static boolean areStringAttributesSame(final Element oldSslConfig, final Element newSslConfig, final String attribute) {
		final String oldV = SSLConfigurationParser.stringValue(attribute, oldSslConfig, true);
		final String newV = SSLConfigurationParser.stringValue(attribute, newSslConfig, true);
		if (oldV != null ? !oldV.equals(newV) : newV != null) return false;
		return true;
	}

}
