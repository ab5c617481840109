package nl.syrira.core.util.messagesender;

import java.io.IOException;
import java.security.GeneralSecurityException;

import nl.syrira.core.crypto.Keystore;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.ClientTlsStrategyBuilder;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * POSTs a message to the receiving server. An https address is reached with the keystore's key and
 * certificate; a proxy is used when its host and port are set.
 */
public class MessageSender {

	private static final Logger LOGGER = LoggerFactory.getLogger(MessageSender.class);

	private String url;
	private Keystore keystore;
	private String proxyHost;
	private String proxyPort;
	private String proxyUser;
	private String proxyPassword;

	/**
	 * @return the HTTP status code of the answer
	 * @throws IOException when the server can't be reached
	 */
	public int send(HttpEntity entity) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		HttpClientContext context = HttpClientContext.create();
		try (CloseableHttpClient client = createClient(context)) {
			int status = client.execute(post, context, response -> response.getCode());
			LOGGER.info("Sent to {}: HTTP {}", url, status);
			return status;
		}
	}

	private CloseableHttpClient createClient(HttpClientContext context) throws IOException {
		HttpClientBuilder builder = HttpClients.custom();
		try {
			builder.setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
					.setTlsSocketStrategy(ClientTlsStrategyBuilder.create()
							.setSslContext(SSLContexts.custom().loadKeyMaterial(keystore.getKeyStore(), keystore.getPassword()).build())
							.buildClassic())
					.build());
		} catch (GeneralSecurityException e) {
			throw new IOException("Unable to present the keystore's key: " + e.getMessage(), e);
		}
		if (StringUtils.isNoneBlank(proxyHost, proxyPort)) {
			HttpHost proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort));
			builder.setProxy(proxy);
			if (StringUtils.isNotBlank(proxyUser)) {
				// Basic authentication on the first request: a message body can be read only once, so
				// the request can't be repeated after the proxy's 407 challenge.
				BasicScheme basic = new BasicScheme();
				basic.initPreemptive(new UsernamePasswordCredentials(proxyUser, StringUtils.defaultString(proxyPassword).toCharArray()));
				context.resetAuthExchange(proxy, basic);
			}
		}
		return builder.build();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setKeystore(Keystore keystore) {
		this.keystore = keystore;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
}
