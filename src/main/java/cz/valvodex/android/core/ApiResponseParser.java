/*
 * Holds a chosen action code and builds API results. parse returns a new result whose error code
 * is set to OK, and every setter returns its own object so calls can be chained.
 */
package cz.valvodex.android.core;

public class ApiResponseParser {
	public static final int ACTION_NONE = 0;
	public static final int ACTION_LOGIN = 1;
	
	private Downloader downloader = new Downloader();
	private int actionId;

	public ApiResponseParser setAction(int action) {
		actionId = action;
		return this;
	}
	
	public ApiResult parse() {
		ApiResult result = new ApiResult();
		result.setErrCode(ApiResult.ERR_OK);
		return result;
	}
	
	/**
	 * A non-static inner class, so each result can only be created through an enclosing parser
	 * instance.
	 */
	public class ApiResult {
		public static final int ERR_OK = 0;
		
		private Object result = null;
		private int errCode = ERR_OK;
		private String errDescription = "";
		
		public ApiResult setErrCode(int err_code) {
			this.errCode = err_code;
			return this;
		}	
		
		public ApiResult setErrCodeDescription(String err_description) {
			errDescription = err_description;
			return this;
		}
		
		public ApiResult setResult(Object result) {
			this.result = result;
			return this;
		}
	}
	
}
