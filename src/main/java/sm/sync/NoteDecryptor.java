package sm.sync;

import java.io.Serializable;

import sm.function.Mapper;

/**
 * Decrypts title and content and carries the locked flag and modified time over unchanged.
 */
public class NoteDecryptor implements
		Mapper<NoteContent<String>, NoteContent<NoteData>>, Serializable {

	private final NoteCipher cipher;

	public NoteDecryptor(NoteCipher cipher) {
		this.cipher = cipher;
	}


	@Override
	public NoteContent<NoteData> map(NoteContent<String> content) throws DecryptionException {
		// Failure on either field aborts the whole mapping, so no partially decrypted note is ever
		// returned.
		NoteData title = cipher.decrypt(content.title);
		NoteData noteContent = cipher.decrypt(content.content);
		return new NoteContent<NoteData>(title, noteContent, content.locked, content.modified);
	}

}
