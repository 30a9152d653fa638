/*
 * Maps integer codes to string names and back through two lookup tables that fromArrays builds
 * from parallel arrays; the private constructor leaves that factory as the way to create one.
 * Formatting an unknown code throws IllegalArgumentException, while parsing an unknown name throws
 * SyncProtocolException carrying that name.
 */
package sm.converter;

import java.util.HashMap;
import java.util.Map;

import sm.sync.SyncProtocolException;

public class IntStringConverter extends NullSafeConverter<String, Integer> {
    private final Map<String, Integer> nameToCode;
    private final Map<Integer, String> codeToName;

    private IntStringConverter(Map<String, Integer> nameToCode,
            Map<Integer, String> codeToName) {
        this.nameToCode = nameToCode;
        this.codeToName = codeToName;
    }

    /**
     * The arrays must have equal length; pair i links codes[i] with names[i]. On duplicates the
     * later pair wins in each map separately, so codes {1,2} with names {"a","a"} format both
     * codes as "a" but parse "a" to 2.
     */
    public static IntStringConverter fromArrays(int[] codes, String[] names) {
        int len = codes.length;
        if (len != names.length) {
            throw new IllegalArgumentException();
        }
        Map<Integer, String> codeToTypeMap = new HashMap<>();
        Map<String, Integer> typeToCodeMap = new HashMap<>();
        for (int i = 0; i < len; i++) {
            int code = codes[i];
            String type = names[i];
            codeToTypeMap.put(code, type);
            typeToCodeMap.put(type, code);
        }
        return new IntStringConverter(typeToCodeMap, codeToTypeMap);
    }

    @Override
    public String formatNotNull(Integer code) {
        String type = codeToName.get(code);
        if (type == null) {
            throw new IllegalArgumentException();
        }
        return type;
    }

    @Override
    public Integer parseNotNull(String type) throws SyncProtocolException {
        Integer code = nameToCode.get(type);
        if (code == null) {
            throw new SyncProtocolException(type);
        }
        return code;
    }
}
