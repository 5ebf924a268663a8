// Stand-in for the maker's attachment store: the content of an attachment.
package com.fr.cache;

import java.io.Serializable;

public abstract class AttachmentFileBase implements Serializable {

    public abstract byte[] getBytes();
}
