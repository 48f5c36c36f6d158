/*
 * Represents one kind of host identifier and holds the shared logic for registering, parsing and
 * matching them. initializeHostIdList fills a Vector with one prototype per built-in type, and
 * registerHostId refuses any prototype whose keyword or type is already in the list. parseHostId
 * hands a string to each prototype's createNew in list order and keeps the first one that accepts
 * it. isThisHost either asks the subclass directly or, when the vendor wants native ids, fetches
 * the host's value through lGetNativeHostId, parses it the same way and compares the results. Two
 * ids count as equal when they have the same type and the same value text.
 */
package com.sellevia.flexlm;

import com.sellevia.flexlm.hostid.AnyId;
import com.sellevia.flexlm.hostid.CompositeId;
import com.sellevia.flexlm.hostid.DemoId;
import com.sellevia.flexlm.hostid.DiskSerialId;
import com.sellevia.flexlm.hostid.DisplayId;
import com.sellevia.flexlm.hostid.DomainId;
import com.sellevia.flexlm.hostid.EthernetId;
import com.sellevia.flexlm.hostid.FlexId1;
import com.sellevia.flexlm.hostid.FlexId2;
import com.sellevia.flexlm.hostid.FlexId3;
import com.sellevia.flexlm.hostid.FlexId4;
import com.sellevia.flexlm.hostid.FlexId5;
import com.sellevia.flexlm.hostid.FlexId6;
import com.sellevia.flexlm.hostid.FlexlockId;
import com.sellevia.flexlm.hostid.HostIdList;
import com.sellevia.flexlm.hostid.HostnameId;
import com.sellevia.flexlm.hostid.Intel32Id;
import com.sellevia.flexlm.hostid.Intel64Id;
import com.sellevia.flexlm.hostid.Intel96Id;
import com.sellevia.flexlm.hostid.InternetId;
import com.sellevia.flexlm.hostid.LongId;
import com.sellevia.flexlm.hostid.SernumId;
import com.sellevia.flexlm.hostid.StringId;
import com.sellevia.flexlm.hostid.UserId;

import java.util.Vector;

/**
 * Interface to a very low level module which manages host id.  Generally not used by the client.
 */
public abstract class HostId implements Comparable, FlexlmConstants
{

	private static boolean initializing = false;
	private int [] compositeTypes;

	/**
	 * Stays null until setConnectionData is called; currentConnectionData supplies a fallback in
	 * that case.
	 */
	protected ConnectionData connData;

	/**
	 * HostId Constructor
	 */
	protected HostId(){
	}

	/**
	 * A null or empty result is treated by every caller here as "no id of this type on this host".
	 */
	private static native String lGetNativeHostId (int type, int[] compositeTypes, int length);

	public abstract boolean isCurrentHost();

	public abstract HostId createNew(String candidate) throws FlexlmException;

	/**
	 * By default this falls back to equals, so a match means the same type and the same value
	 * text; subclasses can override it.
	 */
	protected boolean matches (HostId other)
	{
			return equals(other);
	}

	public boolean equals(Object obj){
			return compareTo(obj) == 0;
	}

	public abstract int getType();

	/**
	 * Without a keyword only the value text is returned, so such an id prints the same as its raw
	 * value.
	 */
	public String toString(){
		String keyword = getKeyword();
		if (keyword != null)
			return keyword + "=" + getValue();
		else
			return "" + getValue();
	}

	public abstract String getKeyword();

	public abstract HostId[] getCurrentHostIds();


	public abstract Object getValue();


	static void registerVendorHostId(HostId hostId, Vector hostIdList) throws FlexlmException	{
		// vendor-defined host id types start at 1000
		if(hostId.getType() < VENDOR_HOSTID_TYPE_BASE)
			throw new FlexlmException(LM_BADHOSTIDTYPE, 7001);
		else {
			registerHostId(hostId, hostIdList);
			return;
		}
	}


	/**
	 * A keyword clash fails with minor 7002 and a type clash with 7009. Null keywords never clash
	 * with each other, so only the type check separates them.
	 */
	private static void registerHostId(HostId hostId, Vector hostIdList) throws FlexlmException
	{
		String keyword = hostId.getKeyword();
		int type = hostId.getType();
		int i = 0;
		for (i = 0; i < hostIdList.size(); i++)
		{
			HostId currentHostId = (HostId)hostIdList.elementAt(i);
			String tmpKeyword = currentHostId.getKeyword();
			if((tmpKeyword != null) && (keyword != null) && (tmpKeyword.equals(keyword)))
				throw new FlexlmException(LM_BADHOSTIDTYPE,7002);
			if(currentHostId.getType() == type)
				throw new FlexlmException(LM_BADHOSTIDTYPE,7009);
		}

				hostIdList.add(hostId);
	}



	public boolean isThisHost (VendorInfo vi)
	{
		boolean result = false;
		// With native ids turned off, the subclass's own isCurrentHost decides.
		if (vi.getUseNativeHostIds())
		{
			int type = getType();

			int [] compositeTypes = vi.getCompositeHostIdTypes();
			int compositeLength = compositeTypes == null ? 0 : compositeTypes.length;
			// A negative type marks a composite id, whose getValue is a HostId array.
			if(type < 0) {
				/*
				    for every id in this composite value
				    get the native hostId for its type
				    parse the native hostId
				    if it is a composite, then compare each item within it to the id
				    else compare the parsed hostId to the id
				 */
				HostId [] compositeIds = (HostId[])(getValue());
				for (int i = 0; i < compositeIds.length; i++) {
					String nativeHostId = lGetNativeHostId(compositeIds[i].getType(), compositeTypes, compositeLength);
					if ((nativeHostId != null) && (nativeHostId.length() > 0))
					{
						HostId thisHostId = HostId.parseHostId(nativeHostId, vi);
						// If the native value is itself composite, a match sets result, but the
						// break only leaves the inner loop. The remaining components are still
						// checked before result is returned at the end.
						if(thisHostId.getType() < 0){
							HostId [] compositeIds2 = (HostId[])(thisHostId.getValue());
							for (int j = 0; j < compositeIds2.length; j++){
								if (compositeIds[i].matches(compositeIds2[j])) {
									result = true;
									break;
								}
							}
						} else {
							// A match against a plain native id returns at once.
							if (compositeIds[i].matches(thisHostId)) {
								return true;
							}
						}
					}
				}
			} else {
				String nativeHostId = lGetNativeHostId(type, compositeTypes, compositeLength);
				if ((nativeHostId != null) && (nativeHostId.length() > 0))
				{
					HostId thisHostId = HostId.parseHostId(nativeHostId, vi);
					if(thisHostId.getType() < 0){
						HostId [] compositeIds = (HostId[])(thisHostId.getValue());
						for (int i = 0; i < compositeIds.length; i++){
							// Any one component of a composite native value that matches this id
							// is enough.
							if (matches(compositeIds[i])) {
								return true;
							}
						}
					} else {
						result = matches(thisHostId);
					}
				}
			}
		}
		else result = isCurrentHost();
		return result;
	}


	/**
	 * Builds the list of the built-in host id types.
	 * @return Vector
	 * @exception FlexlmException
	 */
	static Vector initializeHostIdList() throws FlexlmException {
		Vector hostIdList = new Vector();
		try
		{
			// Order matters, because parseHostId tries prototypes in list order and keeps the
			// first that accepts the string. Vendor types added later are tried after all of
			// these.
			registerHostId(new AnyId(), hostIdList);
			registerHostId(new CompositeId(), hostIdList);
			registerHostId(new DemoId(), hostIdList);
			registerHostId(new DiskSerialId(), hostIdList);
			registerHostId(new DisplayId(), hostIdList);
			registerHostId(new DomainId(), hostIdList);
			registerHostId(new EthernetId(), hostIdList);
			registerHostId(new FlexId1(), hostIdList);
			registerHostId(new FlexId2(), hostIdList);
			registerHostId(new FlexId3(), hostIdList);
			registerHostId(new FlexId4(), hostIdList);
			registerHostId(new FlexId5(), hostIdList);
			registerHostId(new FlexId6(), hostIdList);
			registerHostId(new FlexlockId(), hostIdList);
			registerHostId(new HostnameId(), hostIdList);
			registerHostId(new InternetId(), hostIdList);
			registerHostId(new Intel32Id(), hostIdList);
			registerHostId(new Intel64Id(), hostIdList);
			registerHostId(new Intel96Id(), hostIdList);
			registerHostId(new LongId(), hostIdList);
			registerHostId(new SernumId(), hostIdList);
			registerHostId(new StringId(), hostIdList);
			registerHostId(new UserId(), hostIdList);
		}
		catch(FlexlmException fe)
		{
			// Any clash among the built-in types is reported as an internal error, and the first
			// exception is dropped.
			throw new FlexlmException(LM_INTERNALERROR, 7008);
		}
		return hostIdList;
	}


	public static HostId parseHostId (String aString, VendorInfo vendorInfo)
	{
		 // Null, empty or no vendor info gives null rather than an exception.
		 if ((aString == null) || (aString.length() == 0) || (vendorInfo == null)) {
			return null;
		}
		//Remove leading/trailing whitespace
		aString = aString.trim();

		//Remove leading/trailing quotes
		if (aString.startsWith("\"")) {
			try {
				// One quote is removed from each end. A lone quote becomes empty after this step,
				// skips the end check and returns null at the length test below. For example,
				// "abc" with quotes becomes abc.
				aString = aString.substring(1);
			}catch(IndexOutOfBoundsException iobe){
		  	      throw new RuntimeException(iobe.getMessage());
			}

		}
		if (aString.endsWith("\"")) {
				try{
					aString = aString.substring(0, aString.length() - 1);
				}catch(IndexOutOfBoundsException iobe){
		  	      throw new RuntimeException(iobe.getMessage());
				}
		}
		 if (aString.length() == 0) {
			return null;
		 }
		Vector hostIdList = vendorInfo.getHostIdList();
		HostId hostIdx = null;
		try{
			// Since the string is already trimmed, any space means several ids separated by
			// blanks. If HostIdList rejects it, the string is still tried as a single id below.
			if (aString.indexOf(" ") > 0){
				return new HostIdList(aString, vendorInfo);
			}
		} catch(FlexlmException fe) {
		}

		// If no prototype accepts the string, hostIdx stays null and null is returned.
		for (int i = 0, size = hostIdList.size(); i < size; i++)
		{	HostId hostId = (HostId)(hostIdList.elementAt(i));
			try{
				hostIdx = hostId.createNew(aString);
				break; // found match...
			}
			catch(FlexlmException fe) {
			}
	   }
	   return hostIdx;
	}

	/**
	 * Fixed value used by every type that does not override this method.
	 */
	public int getCryptCode(){
		return 19917114;
	}
	

	/**
	 * Returns null when no registered prototype has the given type, or when native lookup yields
	 * nothing.
	 */
	public static HostId[] getCurrentTypeHostIds(int type, VendorInfo vi, ConnectionData cd)
	{
		HostId[] retval = null;
		Vector hostIds = vi.getHostIdList();
		int [] compositeTypes = vi.getCompositeHostIdTypes();
		int compositeLength = compositeTypes == null ? 0 : compositeTypes.length;

		for (int i = 0; i < hostIds.size(); i++)
		{
			HostId hid = (HostId)hostIds.elementAt(i);
			// The connection data is attached to every prototype visited up to the match, not only
			// the matching one, and it stays on those shared prototypes.
			hid.setConnectionData(cd);

			if (hid.getType() == type)
				if (!vi.getUseNativeHostIds())
					return hid.getCurrentHostIds();
				else {
					String nativeHostId = lGetNativeHostId(type, compositeTypes, compositeLength);
					if (nativeHostId != null && !nativeHostId.equals(""))
					{
						HostId parsedHid = HostId.parseHostId(nativeHostId, vi);
						// A multi-id native value is returned as its array; anything else is
						// wrapped in a one-element array.
						if (parsedHid instanceof HostIdList)
							return (HostId[])(parsedHid.getValue());
						else {
							retval = new HostId[1];
							retval[0] = parsedHid;
							return retval;
						}
					}
				}
		}
		return retval;
	}


	public void setConnectionData(ConnectionData config) {
		connData = config;
	}

	
	public ConnectionData getConnectionData() {
		return connData;
	}


	protected ConnectionData currentConnectionData() {
		// The fallback adapter is created fresh on each call and is never stored.
		return connData == null ? new ConnectionDataAdapter() : connData;
	}

	/**
	 * The whole string must fit a signed long in base 16. For example, 7fffffffffffffff passes
	 * while 8000000000000000 and the empty string fail. A leading minus sign is accepted.
	 */
	protected boolean isHex(String aString){
		boolean retval = true;
		try{
			Long.parseLong(aString, 16);
		} catch (NumberFormatException nfe) {
			retval = false;
		}
		return retval;
	}


	protected int compareValueTo(Object otherVal) {
		Object currentVal = getValue();
		int result = 0;
		if (currentVal == null) {
		   if (otherVal == null) {
			   result = 0;
   	       	} else {
		      result = -1;
	   	    }
		} else if (otherVal == null) {
			result = 1;
		} else {
      	      // The comparison is on text, not on numbers, so a value of 10 sorts before 9.
      	      result = (currentVal.toString()).compareTo(otherVal.toString());
		}
		return result;
	}


	public int compareTo (Object o) {
		// Null and non-HostId objects always rank below this id.
		if (o == null) return 1;
		if (!(o instanceof HostId)) return 1;
		HostId obj = (HostId) o;
		int type1 = getType();
		int type2 = obj.getType();
		if (type1 != type2){
			// Types are ordered by subtraction, so composites, which have negative types, sort
			// first. For example, type 2 against type 5 gives -3.
			return type1 - type2;
		}
		Object val2 = obj.getValue();
		return compareValueTo(val2);
	}

}
