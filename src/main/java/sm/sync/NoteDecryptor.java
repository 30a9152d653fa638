/*
 * Maps a note's content to a new NoteContent whose title and body are decrypted with the held
 * PasswordCrypter, copying the lock state and modified time. A decryption failure surfaces as
 * GeneralSecurityException.
 */
package sm.sync;

import java.io.Serializable;
import java.security.GeneralSecurityException;

import com.sylalor.colornote.data.PasswordCrypter;

import sm.function.Mapper;

public class NoteDecryptor implements
		Mapper<NoteContent<String>, NoteContent<String>>, Serializable {

	private final PasswordCrypter cipher;

	public NoteDecryptor(PasswordCrypter cipher) {
		this.cipher = cipher;
	}


	@Override
	public NoteContent<String> map(NoteContent<String> content) throws GeneralSecurityException {
		String title = cipher.decrypt(content.title);
		String noteContent = cipher.decrypt(content.content);
		return new NoteContent<String>(title, noteContent, content.locked, content.modified);
	}

}
