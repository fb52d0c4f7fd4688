/*
 * Holds one establishment's data. It is filled either from a server JSON object or from a Parcel
 * that writeToParcel produced. Lists can also be flattened to plain strings and rebuilt from them.
 * In those strings ",," separates entries and "::" separates the fields inside an entry, which is
 * the format serializeFloors/parseFloors and getSpecialContactsText/parseSpecialContacts share.
 * readFromParcel must read fields in exactly the order writeToParcel writes them. Equality and
 * hashing depend on id alone.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.support.PhoneUtils;
import br.com.ralratro.mobitsplaza.support.StringUtils;

public class Establishment implements Parcelable {
	private int id;
	private String name;
	private String description;
	private String url;
	private String email;
	private String image;
	private String thumb;
	private String segment;
	private ArrayList<String> phones;
	private ArrayList<String> whatsapps;
	/**
	 * Only contacts whose Banner.isValid() is true are kept when this list is built from JSON.
	 */
	private ArrayList<Banner> specialContacts;
	/**
	 * The JSON constructor never fills this list, so it stays null until setFloors or unparceling
	 * sets it. serializeFloors and getFloorNames iterate it directly and need it to be non-null.
	 */
	private ArrayList<Floor> floors;
	private float latitude;
	private float longitude;
	private int floorId;
	private String luc;
	private String reservationType;
	private String partnerType;
	private String partnerUrl;
	private boolean food;
	private boolean showcase;
	private boolean promo;
	public ActiveFlag getPartner() {
		return partner;
	}

	public void setPartner(ActiveFlag partner) {
		this.partner = partner;
	}
	/**
	 * Built from the "onyo" JSON object. It stays null when that key is absent, and
	 * writeParcelable/readParcelable carry that null through a Parcel.
	 */
	private ActiveFlag partner;
	private String floorUrl;
	/**
	 * Set only from "tem_cupom" and false when that key is missing; it travels through the Parcel
	 * as a 1/0 byte.
	 */
	private boolean hasCoupon;

	public boolean hasCoupon() {
		return hasCoupon;
	}

	public void setHasCoupon(boolean hasCoupon) {
		this.hasCoupon = hasCoupon;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	private String area;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
    }

    public void setWhatsapps(ArrayList<String> whatsapps) {
        this.whatsapps = whatsapps;
    }

    public void setSpecialContacts(ArrayList<Banner> specialContacts) {
        this.specialContacts = specialContacts;
    }

    public void setFloors(ArrayList<Floor> floors) {
        this.floors = floors;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public void setLuc(String luc) {
        this.luc = luc;
    }

    public void setReservationType(String reservationType) {
        this.reservationType = reservationType;
    }

    public void setPartnerType(String partnerType) {
        this.partnerType = partnerType;
    }

    public void setPartnerUrl(String partnerUrl) {
        this.partnerUrl = partnerUrl;
    }

    public void setFood(boolean food) {
        this.food = food;
    }

    public void setShowcase(boolean showcase) {
        this.showcase = showcase;
    }

    public void setPromo(boolean promo) {
        this.promo = promo;
    }

    public void setFloorUrl(String floorUrl) {
        this.floorUrl = floorUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSegment() {
        return segment;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public ArrayList<String> getWhatsapps() {
        return whatsapps;
    }

    public ArrayList<Banner> getSpecialContacts() {
        return specialContacts;
    }

    public ArrayList<Floor> getFloors() {
        return floors;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getFloorId() {
        return floorId;
    }

    public String getReservationType() {
        return reservationType;
    }

    public String getPartnerType() {
        return partnerType;
    }

    public String getPartnerUrl() {
        return partnerUrl;
    }

    public boolean isFood() {
        return food;
    }

    public boolean isShowcase() {
        return showcase;
    }

    public boolean isPromo() {
        return promo;
    }

    public String getFloorUrl() {
        return floorUrl;
    }

    /**
     * Reads in the same sequence writeToParcel writes. Adding or moving a field on one side
     * without the other shifts every later read onto the wrong value.
     */
    private void readFromParcel(Parcel in) {
		name = in.readString();
		segment = in.readString();
		description = in.readString();
		url = in.readString();
		email = in.readString();
		image = in.readString();
		thumb = in.readString();
		id = in.readInt();
		
		// readStringList and readTypedList fill a list that already exists, so the three lists are
		// created first. After unparceling they are never null, even if they were null when
		// written.
		phones = new ArrayList<String>();
		whatsapps = new ArrayList<String>();
		specialContacts = new ArrayList<Banner>();
		in.readStringList(phones);
		in.readStringList(whatsapps);
		in.readTypedList(specialContacts, Banner.CREATOR);
		// Floors travel as one Serializable list. A null is replaced by an empty list so that
		// serializeFloors and getFloorNames, which loop over floors, can run after
		// unparceling.
		floors = (ArrayList<Floor>) in.readSerializable();
		if (floors == null) floors = new ArrayList<Floor>();
		latitude = in.readFloat();
		longitude = in.readFloat();
		floorId = in.readInt();
		luc = in.readString();
		reservationType = in.readString();
		partnerType = in.readString();
		partnerUrl = in.readString();
		// A flag byte of 1 means true and any other value means false, matching the 1/0 bytes
		// writeToParcel emits.
		food = in.readByte() == 1 ? true : false;
		showcase = in.readByte() == 1 ? true : false;
		promo = in.readByte() == 1 ? true : false;
		// The ActiveFlag class loader is passed so the Parcel can resolve the concrete Parcelable
		// class it recorded when writing.
		partner = in.readParcelable(ActiveFlag.class.getClassLoader());
		floorUrl = in.readString();
		hasCoupon = in.readByte() == 1 ? true : false;
		area = in.readString();
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(segment);
		dest.writeString(description);
		dest.writeString(url);
		dest.writeString(email);
		dest.writeString(image);
		dest.writeString(thumb);
		dest.writeInt(id);
		dest.writeStringList(phones);
		dest.writeStringList(whatsapps);
		dest.writeTypedList(specialContacts);
		// The whole floor list is written with Java serialization rather than as Parcelables, so
		// Floor must be Serializable for this call to succeed.
		dest.writeSerializable(floors);
		dest.writeFloat(latitude);
		dest.writeFloat(longitude);
		dest.writeInt(floorId);
		dest.writeString(luc);
		dest.writeString(reservationType);
		dest.writeString(partnerType);
		dest.writeString(partnerUrl);
		dest.writeByte((byte) (food ? 1 : 0));
		dest.writeByte((byte) (showcase ? 1 : 0));
		dest.writeByte((byte) (promo ? 1 : 0));
		dest.writeParcelable(partner, 0);
		dest.writeString(floorUrl);
		dest.writeByte((byte) (hasCoupon ? 1 : 0));
		dest.writeString(area);
	}

	/**
	 * Android uses this creator to rebuild instances, and arrays of instances, from a Parcel by
	 * calling the Parcel constructor.
	 */
	public static final Parcelable.Creator<Establishment> CREATOR = new Creator<Establishment>() {
		@Override
		public Establishment[] newArray(int size) {
			return new Establishment[size];
		}
		
		@Override
		public Establishment createFromParcel(Parcel source) {
			return new Establishment(source);
		}
	};
	
	/**
	 * Leaves every field at its Java default: null strings and lists, 0 numbers and false flags.
	 */
	public Establishment() {
		
	}
	
	public Establishment(Parcel in) {
		this.readFromParcel(in);
	}
	
	/**
	 * "nome", "id" and "alimentacao" are read with plain getters, so a missing key throws
	 * JSONException. Every other key is read only when it is present and not JSON null; otherwise
	 * the matching field keeps its default value.
	 */
	public Establishment(JSONObject json) throws JSONException {
		this.setName(json.getString("nome"));
		this.setId(json.getInt("id"));
		this.setFood(json.getBoolean("alimentacao"));
		
		if (!json.isNull("imagem")) this.setImage(json.getString("imagem"));
		if (!json.isNull("thumb")) this.setThumb(json.getString("thumb"));
		if (!json.isNull("url")) this.setUrl(json.getString("url"));
		// Carriage returns are removed from the description before it is stored.
		if (!json.isNull("descricao")) this.setDescription(StringUtils.removeCarriageReturns(json.getString("descricao")));
		if (!json.isNull("email")) this.setEmail(json.getString("email"));
		if (!json.isNull("promo")) this.setPromo(json.getBoolean("promo"));
		if (!json.isNull("vitrine")) this.setShowcase(json.getBoolean("vitrine"));
		
		// An invalid Banner is dropped, so the resulting list can be shorter than the JSON array.
		if (!json.isNull("contatos_especiais")) {
			JSONArray contatosEspeciais = json.getJSONArray("contatos_especiais");
			this.specialContacts = new ArrayList<Banner>();
			for (int i = 0; i < contatosEspeciais.length(); i++) {
				Banner banner = new Banner(contatosEspeciais.getJSONObject(i));;
				if (banner.isValid()) this.specialContacts.add(banner);
			}
		}
		
		// Phone strings are copied unchanged and without validation. When "telefones" is absent,
		// phones stays null.
		if (!json.isNull("telefones")) {
			ArrayList<String> phones = new ArrayList<String>();
			JSONArray arrayPhones = json.getJSONArray("telefones");
			for (int i = 0; i < arrayPhones.length(); i++) {
				phones.add(arrayPhones.getString(i));
			}
			this.setPhones(phones);
		}
		
		// Unlike phones, each WhatsApp entry must pass PhoneUtils.isValidPhone to be kept. For
		// that reason an array whose entries are all rejected yields an empty list rather than
		// null.
		if (!json.isNull("whatsapps")) {
			ArrayList<String> whatsapps = new ArrayList<String>();
			JSONArray arrayWhatsapps = json.getJSONArray("whatsapps");
			for (int i = 0; i < arrayWhatsapps.length(); i++) {
				if (PhoneUtils.isValidPhone(arrayWhatsapps.getString(i)))
					whatsapps.add(arrayWhatsapps.getString(i));
			}
			this.setWhatsapps(whatsapps);
		}
		
		// The value is read as a string first so that an empty string sent in place of an object
		// is skipped before getJSONObject is tried.
		if (!json.isNull("reserva_de_mesa")) {
			if (!json.getString("reserva_de_mesa").isEmpty()) {
				JSONObject reservaDeMesa = json.getJSONObject("reserva_de_mesa");
				if (!reservaDeMesa.isNull("tipo")) {
					this.setReservationType(reservaDeMesa.getString("tipo"));
				}
			}
		}
		
		if (!json.isNull("vitrine_parceiro")) {
			if (!json.getString("vitrine_parceiro").isEmpty()) {
				JSONObject vitrineParceiro = json.getJSONObject("vitrine_parceiro");
				if (!vitrineParceiro.isNull("tipo")) {
					this.setPartnerType(vitrineParceiro.getString("tipo"));
					// The partner URL is stored only when "tipo" is "tagme" or "site", compared
					// without regard to case. For any other type, partnerUrl stays null even when
					// a "url" is present.
					if (vitrineParceiro.getString("tipo").equalsIgnoreCase("tagme") 
						|| vitrineParceiro.getString("tipo").equalsIgnoreCase("site")) {
						if (!vitrineParceiro.isNull("url")) {
							this.setPartnerUrl(vitrineParceiro.getString("url"));
						}
					}
				}
			}
		}
		
		// The segment is an object, and only its nested "nome" is kept.
		if (!json.isNull("segmento"))
			this.setSegment(json.getJSONObject("segmento").getString("nome"));
		
		if (!json.isNull("onyo"))
			this.setPartner(new ActiveFlag(json.getJSONObject("onyo")));
		
		if (!json.isNull("tem_cupom")) this.setHasCoupon(json.getBoolean("tem_cupom"));
		
		if (!json.isNull("area")) this.setArea(json.getString("area"));
	}
	
	/**
	 * Splits on single commas without trimming and keeps the pieces in order. For example, "a,b"
	 * gives [a, b] and "a, b" gives [a, " b"]. A null input gives an empty list, while "" gives a
	 * list holding one empty string.
	 */
	public static ArrayList<String> parseStringList(String serializedList) {
		ArrayList<String> arrayList = new ArrayList<String>();
		
		if (serializedList != null) {
			String[] strings = serializedList.split(",");
			for (String string : strings) {
				arrayList.add(string);
			}
		}
		return arrayList;
	}
	
	/**
	 * Joins the phones with ", " and then cuts the trailing separator. For example, [x, y] builds
	 * "x, y, " and returns "x, y". An empty list returns "". There is no null check here, so
	 * phones must have been set.
	 */
	public String getPhonesText() {
		 StringBuffer phonesVotes = new StringBuffer();
	        for (String phone : phones)
	        	phonesVotes.append(phone + ", ");
	        if (phonesVotes.length() > 2) {
	        	return new String(phonesVotes).substring(0, phonesVotes.length()-2);
	        } else {
	        	return "";
	        }
	}
	
	/**
	 * Same joining as getPhonesText, but a null list returns "" instead of being iterated.
	 */
	public String getWhatsappsText() {
		if (whatsapps == null)
			return "";
		StringBuffer phonesVotes = new StringBuffer();
        for (String phone : whatsapps)
        	phonesVotes.append(phone + ", ");
        if (phonesVotes.length() > 2) {
        	return new String(phonesVotes).substring(0, phonesVotes.length()-2);
        } else {
        	return "";
        }
	}
	
	/**
	 * Encodes each valid contact as title::url::mode and joins the contacts with ",,". A blank
	 * field becomes the marker "_sem_valor_" so that each entry always has three non-empty parts.
	 * Without the marker, "Tel::u::" would split into only two parts, and parseSpecialContacts
	 * reads three.
	 */
	public String getSpecialContactsText() {
		if (specialContacts == null || specialContacts.isEmpty()) return "";
		
		StringBuffer buffer = new StringBuffer();
		for (Banner contact : specialContacts) {
			if (contact.isValid()) {
				String title = contact.getTitle().trim().isEmpty() ? "_sem_valor_" : contact.getTitle().trim();
				String url = contact.getUrl().trim().isEmpty() ? "_sem_valor_" : contact.getUrl().trim();
				String mode = contact.getMode().trim().isEmpty() ? "_sem_valor_" : contact.getMode().trim();
				// Example: title "Tel", url "" and mode "call" give "Tel::_sem_valor_::call,,".
				buffer.append(title+"::"+url+"::"+mode+",,");
			}
		}
		// Drops the final ",," separator.
		return new String(buffer).substring(0, buffer.length()-2);
	}
	
	/**
	 * Reverses getSpecialContactsText. Entries are split on ",," and fields on "::", and the
	 * marker is mapped back to "". For example, "Tel::_sem_valor_::call" gives Banner("Tel", "",
	 * "call"). A null or empty input gives an empty list.
	 */
	public static ArrayList<Banner> parseSpecialContacts(String specialContacts) {
		ArrayList<Banner> arrayContacts = new ArrayList<Banner>();
		if (specialContacts != null && !specialContacts.isEmpty()) {
			String[] contacts = specialContacts.split(",,");
			if (contacts.length > 0) {
				for (int i = 0; i < contacts.length; i++) {
					String[] parts = contacts[i].split("::");
					String title = parts[0].equals("_sem_valor_") ? "" : parts[0];
					String url = parts[1].equals("_sem_valor_") ? "" : parts[1];
					String mode = parts[2].equals("_sem_valor_") ? "" : parts[2];
					Banner banner = new Banner(title, url, mode);
					arrayContacts.add(banner);
				}
			}
		}
		return arrayContacts;
	}
	
	/**
	 * Writes each floor as id::trimmed name::order, joined with ",,". For example, floor 3 named "
	 * L1 " with order 1 becomes "3::L1::1". The output feeds parseFloors.
	 */
	public String serializeFloors() {
		StringBuffer buffer = new StringBuffer ();
		for (Floor floor : this.floors) {
			buffer.append(floor.getId()+"::"+floor.getName().trim()+"::"+floor.getOrder()+",,");
		}
		// An empty list leaves the buffer empty and returns "". Any single entry is already longer
		// than 4 characters, so a non-empty list always keeps its text minus the trailing ",,".
		if (buffer.length() > 4)
			return new String(buffer).substring(0, buffer.length()-2);
		else
			return "";
	}
	
	/**
	 * Reverses serializeFloors. A missing name defaults to "" and a missing order to 0. Entries
	 * with an empty id are skipped, so "" yields no floors. A non-numeric id or order throws
	 * NumberFormatException.
	 */
	public static ArrayList<Floor> parseFloors(String serializedFloors) {
		String[] parts = serializedFloors.split(",,");
		ArrayList<Floor> floors = new ArrayList<Floor>();
		// Example: "3::L1::1,,4::L2::2" gives two floors, with ids 3 and 4 and orders 1 and 2.
		for (int i = 0; i < parts.length; i++) {
			String floorId = "", floorName = "";
			int order = 0;
			String[] floorParts = parts[i].split("::");
			if (floorParts.length > 0) floorId = floorParts[0];
			if (floorParts.length > 1) floorName = floorParts[1];
			if (floorParts.length > 2) order = Integer.parseInt(floorParts[2]);
			if (!TextUtils.isEmpty(floorId)) {
				Floor floor = new Floor();
				floor.setId(Integer.parseInt(floorId));
				floor.setName(floorName);
				floor.setOrder(order);
				floors.add(floor);
			}
		}
		return floors;
	}

	/**
	 * Joins the floor names with ", ". Unlike serializeFloors, it does not trim them. For example,
	 * [L1, L2] gives "L1, L2", and an empty list gives "".
	 */
	public String getFloorNames() {
		StringBuffer buffer = new StringBuffer();
		for (Floor floor : this.floors) {
			buffer.append(floor.getName()+", ");
		}
		if (buffer.length() > 2)
			return new String(buffer).substring(0, buffer.length()-2);
		else
			return "";
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (Establishment.class != obj.getClass())
			return false;
		Establishment other = (Establishment) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return id;
	}

}
