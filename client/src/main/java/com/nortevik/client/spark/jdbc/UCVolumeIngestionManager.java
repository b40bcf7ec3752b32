/*
 * Carries out one staging operation taken from a server result row. It builds an HTTP PUT with the
 * file as body, a GET, or a DELETE for the URL at index 1, and adds the headers parsed from the
 * JSON object at index 4. It then sends the request with a fresh client whose SSL factory comes
 * from the connection's server SSL settings, and for GET streams the body into the local file. PUT
 * and GET first turn index 2 into a canonical file under an allowed path, so nothing is sent for a
 * path that is refused. A failing status or an I/O error becomes an ErrorException.
 */
package com.nortevik.client.spark.jdbc;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc.common.CommonUtils;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.CloseableHttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpDelete;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpGet;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpPut;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpRequestBase;
import com.nortevik.client.jdbc42.internal.apache.http.entity.FileEntity;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.util.EntityUtils;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs the Unity Catalog volume staging operation the server answered a PUT, GET or REMOVE statement with: uploads
 * the local file to the presigned URL, downloads the URL into the local file, or deletes the URL's object.
 * Local files must lie under one of the StagingAllowedLocalPaths.
 */
public class UCVolumeIngestionManager {

  private final ILogger m_logger;
  /**
   * Supplies the allowed local paths and the SSL settings that every request uses.
   */
  private final HiveJDBCSettings m_settings;

  public UCVolumeIngestionManager(ILogger logger, HiveJDBCSettings settings) {
    m_logger = logger;
    m_settings = settings;
  }

  /**
   * @param details the staging result row: operation (PUT, GET or REMOVE), presigned URL, local file, volume path,
   *     and the headers the URL wants (a JSON object).
   */
  public void performOperations(List<String> details) throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    // String.valueOf turns a null operation into "null", which is then rejected as an unknown
    // operation instead of causing a NullPointerException.
    String operation = String.valueOf(details.get(0)).toUpperCase(Locale.ROOT);
    HttpRequestBase request;
    File localFile = null;
    switch (operation) {
      case "PUT":
        // The path is checked before the request is built, so a refused path fails with no network
        // call.
        localFile = getAllowedLocalFile(details.get(2));
        HttpPut put = new HttpPut(details.get(1));
        put.setEntity(new FileEntity(localFile));
        request = put;
        break;
      case "GET":
        localFile = getAllowedLocalFile(details.get(2));
        request = new HttpGet(details.get(1));
        break;
      case "REMOVE":
        // REMOVE needs no local file, so localFile stays null and the response body is only
        // drained.
        request = new HttpDelete(details.get(1));
        break;
      default:
        throw createError("Unknown staging operation " + operation + ".");
    }
    // Headers are optional: they are skipped when the row has four or fewer entries or its fifth
    // entry is null. Example: {"x-a":"1"} adds the header x-a with value 1, because asText turns
    // each value into a string.
    if (details.size() > 4 && null != details.get(4)) {
      try {
        Iterator<Map.Entry<String, JsonNode>> headers = new ObjectMapper().readTree(details.get(4)).fields();
        while (headers.hasNext()) {
          Map.Entry<String, JsonNode> header = headers.next();
          request.addHeader(header.getKey(), header.getValue().asText());
        }
      } catch (IOException e) {
        // The message carries the raw headers text, not the cause of the parse failure.
        throw createError("Invalid headers " + details.get(4) + ".");
      }
    }

    // A new client is built for each call and closed together with the response by
    // try-with-resources; its SSL factory is chosen for the host of the URL.
    try (CloseableHttpClient client = HttpClientBuilder.create()
            .setSSLSocketFactory(CommonUtils.getSSLConnectionSocketFactory(
                request.getURI().getHost(), m_settings.m_serverSSLSettings))
            .build();
        CloseableHttpResponse response = client.execute(request)) {
      int status = response.getStatusLine().getStatusCode();
      // Any status outside 200 to 299, such as 403, fails. For GET this check comes before the
      // local file is opened, so an existing file is left untouched.
      if (status < 200 || status >= 300) {
        throw createError(operation + " returned HTTP status " + status + ".");
      }
      if (null != localFile && "GET".equals(operation)) {
        // FileOutputStream replaces any existing content of the file with the downloaded body.
        try (OutputStream output = new FileOutputStream(localFile)) {
          response.getEntity().writeTo(output);
        }
      } else {
        // For PUT and REMOVE the body is only drained, so the response is fully read before it is
        // closed.
        EntityUtils.consume(response.getEntity());
      }
    } catch (IOException e) {
      // Errors from sending the request or from writing the file are logged, then reported with
      // their message.
      LogUtilities.logError(e, m_logger);
      throw createError(operation + " failed: " + e.getMessage());
    }
  }

  /**
   * @return the local file, if it lies under one of the allowed local paths.
   */
  private File getAllowedLocalFile(String path) throws ErrorException {
    // A null path, or having no allowed paths configured, leads straight to the rejection below.
    if (null != path && null != m_settings.m_stagingAllowedLocalPaths) {
      try {
        // The canonical form resolves ".." and symbolic links, so "/data/../etc/f" is checked as
        // "/etc/f".
        File file = new File(path).getCanonicalFile();
        for (String allowed : m_settings.m_stagingAllowedLocalPaths) {
          // Each allowed entry is trimmed and made canonical, and the first match wins.
          // Path.startsWith compares whole name parts, so "/data2/f" does not match the allowed
          // path "/data".
          if (file.toPath().startsWith(new File(allowed.trim()).getCanonicalFile().toPath())) {
            return file;
          }
        }
      } catch (IOException e) {
        throw createError("Invalid local path " + path + ".");
      }
    }
    // Reached when no allowed path contains the file.
    throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
        HiveJDBCMessageKey.INVALID_STAGING_ALLOWED_LOCAL_PATHS_UC_INGESTION.name());
  }

  /**
   * Puts the detail text into the general staging error message.
   */
  private ErrorException createError(String message) {
    return HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
        HiveJDBCMessageKey.GENERAL_ERROR_UC_INGESTION.name(), message);
  }
}
