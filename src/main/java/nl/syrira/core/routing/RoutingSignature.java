package nl.syrira.core.routing;

/**
 * Signs the routing data of a message, so that the receiver can check who routed it where.
 */
public interface RoutingSignature {

	/**
	 * @return the signature over data, in Base64
	 */
	String computeSignature(String data);
}
