/*
 * Splits a full product id into category, variation and sequence number after checking that it
 * starts with the configured prefix.
 */
package license.client;

import java.util.HashMap;
import java.util.Map;

import sm.sync.SyncProtocolException;

public class ProductIdParser {
    private final String productPrefix;

    public ProductIdParser(final String productPrefix) {
        this.productPrefix = productPrefix;
    }

    /**
     * Expects prefix, one separator, category, dot, variation, dot, rest. With prefix "p",
     * "p.gold.monthly.3" gives pos 2; the dot at 6 gives category "gold", the dot at 14 gives
     * variation "monthly", and seqNo is "3".
     */
    public Map<String, String> parseProductId(final String fullProductId) throws SyncProtocolException {
        final Map<String, String> productId = new HashMap<String, String>();

        int pos = productPrefix.length();
        if (!fullProductId.startsWith(productPrefix)) {
            throw new SyncProtocolException(fullProductId);
        }
        // The character right after the prefix is skipped whatever it is; an id equal to the
        // prefix makes indexOf start past the end and return -1.
        pos += 1;

        int nextPos = fullProductId.indexOf('.', pos);
        if(nextPos == -1){
            throw new SyncProtocolException(fullProductId);
        }
        productId.put("category", fullProductId.substring(pos, nextPos));

        pos = nextPos + 1;
        nextPos = fullProductId.indexOf('.', pos);
        if(nextPos == -1){
            throw new SyncProtocolException(fullProductId);
        }
        productId.put("variation", fullProductId.substring(pos, nextPos));

        pos = nextPos + 1;
        // The rest of the id is taken as is, so seqNo may be empty or contain further dots.
        productId.put("seqNo", fullProductId.substring(pos));

        return productId;
    }

}
