package net.valsarex.onlinegamewithbillingmlsn.model;

/**
 * An OK note to this user: who sent it (with the sender's name, place and photo), the text, image,
 * payload and time in milliseconds, and whether it was shown.
 */
public class NoteInfo {
	/**
	 * Fields start as empty strings, false or 0 rather than null, so a partly filled note has no
	 * null fields.
	 */
	public String uid = "";
	public String message = "";
	public String image = "";
	public String payload = "";
	public long timestamp = 0;
	public String name = "";
	public String place = "";
	public String photoUrl = "";
	public boolean read = false;

	/**
	 * Copies every field one by one. A new field must be added here too, or copies lose it.
	 */
	public NoteInfo copy() {
		NoteInfo note = new NoteInfo();
		note.uid = uid;
		note.message = message;
		note.name = name;
		note.image = image;
		note.payload = payload;
		note.timestamp = timestamp;
		note.place = place;
		note.photoUrl = photoUrl;
		note.read = read;
		return note;
	}
}
