package es.daltatra.client.custom.ssl;

import es.daltatra.common.domain.core.ClavePrivada;
import es.daltatra.common.exceptions.ScspException;

import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.java.security.SSLProtocolSocketFactory;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ScspSSLProtocolHandler permite realizar conexiones https utilizando como
 * clave privada la clave indicada del almacen de claves.
 * 
 */
public class ScspSSLProtocolHandler {

    static private final Log LOG = LogFactory.getLog(ScspSSLProtocolHandler.class);

    /*Valores por defecto utilizados*/
    private final int DEFAULT_PORT_SSL = 443;
    private final String HTTPS_PROTOCOL = "https";

    private final String SSL = "SSL";

    private ServiceClient client;
    private KeyStore ks;
    private ClavePrivada clave;

    /**
     * Constructor para redefinir la clave privada que se utilizara para
     * realizar el https.
     * 
     * @param client : Servicio web cliente
     * @param ks : Almacen de claves con los datos necesarios
     * @param clave : Clave privada a emplear
     */
    public ScspSSLProtocolHandler(ServiceClient client, KeyStore ks, ClavePrivada clave) {
        this.client = client;
        this.ks = ks;
        this.clave = clave;
    }

    /**
     * Realiza las operaciones necesarias para poder establecer la clave
     * privada
     * 
     * @throws ScspException 
     */
    public void initProtocol() throws ScspException {
        LOG.debug("Inicializando control especifico de https");
        // A bad alias or password raises code 0504 before the call's options are touched.
        Protocol authProtocol = new Protocol(HTTPS_PROTOCOL, setPrivateKey(clave), DEFAULT_PORT_SSL);
        // Only this call's options carry the protocol: the JVM's "https" handler is left as it is.
        client.getOptions().setProperty(HTTPConstants.CUSTOM_PROTOCOL_HANDLER, authProtocol);
    }

    /**
     * Establece nuestra clave privada como la que va a emplearse en la
     * conexión con el servicio.
     * 
     * @param clavePrivada : Clave privada a emplear
     * @return ProtocolSocketFactory : Socket factory customizado
     * @throws ScspException 
     */
    @SuppressWarnings("deprecation")
    private ProtocolSocketFactory setPrivateKey(ClavePrivada clavePrivada) throws ScspException {
        try {
            LOG.debug("Estableciendo nuestra clave privada como private key a emplear en el ssl");
            ScspSSLKeyStoreManager keystoreManager = new ScspSSLKeyStoreManager(ks, clavePrivada.getAlias(), clavePrivada.getPassword().toCharArray());
            KeyManager[] keymanagers = {keystoreManager};
            SSLContext sslcontext = SSLContext.getInstance(SSL);
            // Null trust managers and a null random source make JSSE use its default trust store
            // and SecureRandom. Only the client key side is customized.
            sslcontext.init(keymanagers, null, null);
            return new SSLProtocolSocketFactory(sslcontext);
        } catch (Exception e) {
            LOG.error("Se ha producido un error al customizar el contexto SSL con nuestra clave privada", e);
            throw ScspException.getScspException(e, "0504", null);
        }
    }
}
