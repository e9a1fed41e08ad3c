/*
 * Reads Alipay's payV2 result map by its resultStatus string alone.
 */
package payment

/**
 * Alipay's payV2 result, read by its resultStatus: 9000 is success; 8000 (being processed) and
 * 6004 (result unknown) mean the outcome is not yet known; any other code, or none, is neither.
 */
class PayResult(rawResult: Map<String, String>) {
    private val resultStatus: String? = rawResult["resultStatus"]

    fun isSuccess(): Boolean = resultStatus == "9000"

    /**
     * 9000 is not among these codes, so isSuccess and isProcessing are never both true.
     */
    fun isProcessing(): Boolean = resultStatus == "8000" || resultStatus == "6004"
}
