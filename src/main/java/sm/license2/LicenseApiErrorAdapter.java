/*
 * Converts LicenseAPIError records to and from maps under the keys code and message. The code is
 * read back as any Number narrowed to int.
 */
package sm.license2;

import com.sylalor.commons.inapppurchase.billing.datatypes.LicenseAPIError;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class LicenseApiErrorAdapter extends MapRecordConverter<LicenseAPIError> {
  @Override
  public void formatNotNull(LicenseAPIError record, Map<String, Object> data) {
    data.put("code", record.code);
    data.put("message", record.message);
  }

  @Override
  public LicenseAPIError parseNotNull(Map<String, Object> data) throws Exception {
    LicenseAPIError license = new LicenseAPIError();
    // code is read with require, while message is read with get.
    license.code = require(data, "code", Number.class).intValue();
    license.message = get(data, "message", String.class);
    return license;
  }
}
