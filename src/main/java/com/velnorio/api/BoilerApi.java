package com.velnorio.api;

/**
 * Boiler endpoints. Each call returns the raw ApiResponse, so callers must check isSuccess and the
 * type of the message.
 */
public interface BoilerApi {

    /**
     * Interface fields are constant, so every endpoint path starts from ApiConfig.apiPath followed
     * by "boilers/".
     */
    public static final String boilersPath = ApiConfig.apiPath + "boilers/";

    /**
     * The general request. The caller supplies the path, and reqType picks the request kind.
     */
    ApiResponse requestBoilerTyped(String clientToken,
                                      String clientKey,
                                      String path,
                                      int reqType,
                                      String key ,
                                      String value );

    /**
     * The calls that start with a client token and key authenticate with those. The calls further
     * down take boilerId, storeId and keyPass instead.
     */
    ApiResponse requestBoiler(String clientToken, String clientKey, String boilerId, String key, String value);

    ApiResponse requestBoilerWithExtra(String clientToken, String clientKey, String boilerId, String pathToAdd,
                                          String pathValue, String putParams);

    ApiResponse requestBoilerFull(String clientToken, String clientKey, String boilerId, String pathToAdd,
                                     String pathValue, String putParams, String withParams);

    ApiResponse updateBoiler(String clientToken, String clientKey, String boilerId, String value, String params);

    ApiResponse updateBoilerFull(String clientToken, String clientKey, String boilerId, String pathToAdd, String pathValue, String params);

    ApiResponse deleteBoiler(String clientToken, String clientKey, String boilerId, String key, String value);

    ApiResponse deleteBoilerFull(String clientToken, String clientKey, String boilerId, String pathToAdd, String pathValue, String params);

    ApiResponse queryBoilers(String clientToken, String clientKey, String boilerId, String key, String value);

    ApiResponse queryBoilersFull(String clientToken, String clientKey, String boilerId, String key, String value, String params);

    ApiResponse fetchBoilerDetail(String clientToken, String clientKey, String boilerId, String key, String value);

    ApiResponse fetchBoilerDetailFull(String clientToken, String clientKey, String boilerId, String key, String value, String params);

    /**
     * From here on the parameter order changes: boilerId comes first, then storeId and keyPass,
     * then the call-specific values.
     */
    ApiResponse listBoilerItems(String boilerId, String storeId, String keyPass, String includePeriodParam, String periodParamValue);

    ApiResponse listBoilerLogs(String boilerId, String storeId, String keyPass, String boilerLogParam, String boilerLogParamValue);

    ApiResponse getBoilerStatus(String boilerId, String storeId, String keyPass, String subnodeType, String nodesAddresses);

    ApiResponse setBoilerMode(String boilerId, String storeId, String keyPass, String mode, String putParam);

    ApiResponse resetBoiler(String boilerId, String storeId, String keyPass, String pathToAdd, String putParams);

    ApiResponse startBoiler(String boilerId, String storeId, String keyPass, String pathToAdd, String putParams);

    ApiResponse stopBoiler(String boilerId, String storeId, String keyPass, String pathToAdd, String putParams);

    ApiResponse pairBoiler(String boilerId, String storeId, String keyPass, String pathToAdd, String putParams);

    ApiResponse unpairBoiler(String boilerId, String storeId, String keyPass, String pathToAdd, String putParams);

    ApiResponse checkBoilerFirmware(String boilerId, String storeId, String keyPass, String pathToAdd, String putParams);
}
