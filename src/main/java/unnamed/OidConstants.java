/*
 * Holds object identifier constants as implicitly static final interface fields. Java initializes
 * them in textual order when the interface is first initialized, so each branch() call and each
 * helper method may only use constants declared above it; a forward reference would read null and
 * throw. branch() appends arcs to a base identifier, while some bases are built directly from
 * dotted strings.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

// Some initializers compute intermediate branches that are not kept.
public interface OidConstants {

    ASN1ObjectIdentifier netscapeRoot                 = new ASN1ObjectIdentifier("2.16.840.1.113730.1");
    /**
     * Example: branch("1") appends one arc, giving 2.16.840.1.113730.1.1.
     */
    ASN1ObjectIdentifier netscapeBase            = netscapeRoot.branch("1");
    ASN1ObjectIdentifier netscapeCert            = createNetscapeCert();

    /**
     * Runs during the initializer above, so it relies on netscapeRoot already being assigned.
     */
    static ASN1ObjectIdentifier createNetscapeCert() {
        netscapeRoot.branch("2");
        return netscapeRoot.branch("3");
    }

    ASN1ObjectIdentifier vendorRoot            = createVendorRoot();

    static ASN1ObjectIdentifier createVendorRoot() {
        netscapeRoot.branch("4");
        netscapeRoot.branch("7");
        netscapeRoot.branch("8");
        netscapeRoot.branch("12");
        netscapeRoot.branch("13");
        return new ASN1ObjectIdentifier("2.16.840.1.113733.1");
    }

    /**
     * vendorRoot must be declared above this line; branch("6.3") appends two arcs at once.
     */
    ASN1ObjectIdentifier vendorExt             = vendorRoot.branch("6.3");
    ASN1ObjectIdentifier vendorPolicy          = createVendorPolicy();

    static ASN1ObjectIdentifier createVendorPolicy() {
        vendorRoot.branch("6.9");
        vendorRoot.branch("6.11");
        vendorRoot.branch("6.13");
        vendorRoot.branch("6.15");
        vendorRoot.branch("8.1");
        return new ASN1ObjectIdentifier("2.16.840.1.113719");
    }

    ASN1ObjectIdentifier extendedRoot            = createExtendedRoot();

    /**
     * Reads vendorPolicy, so the vendorPolicy declaration must stay above extendedRoot.
     */
    static ASN1ObjectIdentifier createExtendedRoot() {
        vendorPolicy.branch("1.9.4.1");
        return new ASN1ObjectIdentifier("1.2.840.113533.7");
    }

    ASN1ObjectIdentifier vendorAttr            = createVendorAttr();

    /**
     * Depends on extendedRoot being initialized first; it returns extendedRoot extended by the
     * arcs 66 and 10.
     */
    static ASN1ObjectIdentifier createVendorAttr() {
        extendedRoot.branch("65.0");
        return extendedRoot.branch("66.10");
    }

    ASN1ObjectIdentifier accessMethod                      = createAccessMethod();

    static ASN1ObjectIdentifier createAccessMethod() {
        new ASN1ObjectIdentifier("1.3.6.1.5.5.8.1.2");
        return new ASN1ObjectIdentifier("1.3.6.1.4.1.188.7.1.1.2");
    }

    /**
     * The constants below derive from this base in order: cryptoEnterprise adds arc 1, and each
     * cryptoAlgorithm adds two more arcs to cryptoEnterprise.
     */
    ASN1ObjectIdentifier privateEnterprise     = new ASN1ObjectIdentifier("1.3.6.1.4.1.3029");
    ASN1ObjectIdentifier cryptoEnterprise          = privateEnterprise.branch("1");
    ASN1ObjectIdentifier cryptoAlgorithm1           = cryptoEnterprise.branch("1.1");
    ASN1ObjectIdentifier cryptoAlgorithm2           = cryptoEnterprise.branch("1.2");
    ASN1ObjectIdentifier cryptoAlgorithm3           = cryptoEnterprise.branch("1.3");
    ASN1ObjectIdentifier cryptoAlgorithm4           = cryptoEnterprise.branch("1.4");
    ASN1ObjectIdentifier archiveRoot     = new ASN1ObjectIdentifier("1.3.6.1.4.1.1722.12.2");
    ASN1ObjectIdentifier archiveAttr1      = archiveRoot.branch("1.5");
    ASN1ObjectIdentifier archiveAttr2      = archiveRoot.branch("1.8");
    ASN1ObjectIdentifier archiveAttr3      = archiveRoot.branch("1.12");
    ASN1ObjectIdentifier archiveAttr4      = archiveRoot.branch("1.16");
    ASN1ObjectIdentifier archiveAttr5      = archiveRoot.branch("2.4");
    ASN1ObjectIdentifier archiveAttr6      = archiveRoot.branch("2.5");
    ASN1ObjectIdentifier archiveAttr7      = archiveRoot.branch("2.7");
    ASN1ObjectIdentifier archiveAttr8      = archiveRoot.branch("2.8");
    ASN1ObjectIdentifier ldapAttrRoot        = new ASN1ObjectIdentifier("1.3.6.1.4.1.11591.4.11");
    ASN1ObjectIdentifier samlRoot         = new ASN1ObjectIdentifier("1.3.6.1.4.1.18227.2.1");
}
