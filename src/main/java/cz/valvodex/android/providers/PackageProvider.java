package cz.valvodex.android.providers;

import cz.valvodex.android.core.Db;
import cz.valvodex.android.core.Downloader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Base class for package providers.
 */
abstract public class PackageProvider implements Comparable<PackageProvider> {

	/**
	 * Provider ID.
	 */
	static final public int PROVIDER_ID = 0;

	/**
	 * Provider short name.
	 */
	static final public String PROVIDER_SHORT = "???";

	/**
	 * Provider name.
	 */
	static final protected String PROVIDER_NAME = "Nepojmenovaný přepravce";

	/**
	 * Subclasses declare their own URL_BASE and URL_SUFIX, which hide these. These stay null, and
	 * each subclass getUrl reads its own fields.
	 */
	protected String URL_BASE;
	protected String URL_SUFIX;

	/**
	 * Database id of package
	 */
	protected int id = 0;

	/**
	 * Delivery ID.
	 */
	protected String packageID = null;

	/**
	 * Package name.
	 */
	protected String packageName = "Nepojmenovaný balík";

	/**
	 * Package created date.
	 */
	protected Date created = null;

	/**
	 * Package last updated date.
	 */
	protected Date updated = null;

	/**
	 * List containing states.
	 */
	protected ArrayList<String> states;

	/**
	 * @param id
	 */
	public PackageProvider(int id) {
		// Built from a database id, so packageID stays null until setPackageId is called. Either
		// constructor leaves states as a non-null empty list.
		this.id = id;
		this.states = new ArrayList<String>();
	}

	/**
	 * @param packageID
	 */
	public PackageProvider(String packageID) {
		// Built from a tracking number, so id stays 0 until setId is called.
		this.packageID = packageID;
		this.states = new ArrayList<String>();
	}

	/**
	 * Set database id for this package
	 * 
	 * @param int id
	 * @return PackageProvider
	 */
	public PackageProvider setId(int id) {
		this.id = id;
		return this;
	}

	/**
	 * Get database id for this package
	 * 
	 * @return int
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Set number of delivery.
	 *
	 * @param id
	 * @return void
	 */
	public void setPackageId(String id) {
		this.packageID = id;
	}

	/**
	 * Get packageID.
	 *
	 * @return String
	 */
	public String getPackageId() {
		return this.packageID;
	}

	/**
	 * Convert current class object to a String.
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		// Static fields are not polymorphic, so this always returns the base name. For that reason
		// each subclass overrides toString to return its own name.
		return PROVIDER_NAME;
	}

	/**
	 * Get data as text.
	 *
	 * @param url
	 * @return Page content.
	 */
	public String getStringData(String url) {
		return Downloader.DownloadText(url);
	}

	/**
	 * Get data as text.
	 *
	 * @param url
	 * @param encoding
	 * @return Page content.
	 */
	public String getStringData(String url, String encoding) {
		return Downloader.DownloadText(url, encoding);
	}

	/**
	 * Set pseudonym package name.
	 *
	 * @param name
	 *            Set package name.
	 */
	public void setName(String name) {
		this.packageName = name;
	}

	/**
	 * Get pseudonym package name.
	 *
	 * @return Package name.
	 */
	public String getName() {
		return this.packageName;
	}

	/**
	 * Get time of package added to system.
	 *
	 * @return Date
	 */
	public Date getCreated() {
		return this.created;
	}

	/**
	 * Set date of package has been added to system.
	 *
	 * @param created
	 *            Date
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Get time of last update.
	 *
	 * @return Date
	 */
	public Date getUpdated() {
		return this.updated;
	}

	/**
	 * Set last update time.
	 *
	 * @param updated
	 *            Date
	 */
	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	/**
	 * Get package states list.
	 *
	 * @return States list
	 */
	public ArrayList<String> getStates() {
		// Null only after setStates(null).
		return this.states;
	}

	/**
	 * Get last package state.
	 *
	 * @return State
	 */
	public String getLastState() {
		// An empty list gives the placeholder text and a null list gives "NOI". Otherwise the last
		// element is returned; InTime and UPS reverse page order so the first page row lands
		// there.
		return (this.states instanceof ArrayList<?>) ? ((this.states.size() < 1) ? "Nejsou dostupné žádné informace o zásilce."
				: this.states.get(this.states.size() - 1))
				: "NOI";
	}

	/**
	 * Set states to provider object.
	 *
	 * @param states
	 *            List of states.
	 */
	public void setStates(ArrayList<String> states) {
		// Stores the given list itself, not a copy, and null is accepted. Later changes to the
		// caller's list show up in this object.
		this.states = states;
	}

	/**
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	final public int compareTo(PackageProvider o) {
		// Sorts ascending by database id. The difference cannot overflow while both ids are
		// non-negative.
		return this.id - o.id;
	}

	/**
	 * Get URL address of source document.
	 *
	 * @return String
	 */
	abstract protected String getUrl();

	/**
	 * Get data of package.
	 *
	 * @return PackageProvider
	 */
	abstract public PackageProvider getData(Db db);

	/**
	 * Get provider ID.
	 *
	 * @return Provider ID.
	 */
	abstract public int getProviderId();

	/**
	 * Get short name of provider.
	 *
	 * @return Short name.
	 */
	abstract public String getProviderShort();
}
