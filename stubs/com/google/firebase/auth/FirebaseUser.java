// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth is not served): an account
// kept in memory by the FirebaseAuth stand-in. Its provider data lists the account itself
// ("firebase") followed by every linked provider ("password", "google.com", ...); an account
// with no linked provider is anonymous.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FirebaseUser implements UserInfo {

    static final String FIREBASE_PROVIDER = "firebase";

    private final FirebaseAuth auth;
    private final String uid;
    private final FirebaseUserMetadata metadata;
    private final List<LinkedProvider> linked = new ArrayList<>();
    private String email;
    private String password;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, long now) {
        this.auth = auth;
        this.uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        this.metadata = new FirebaseUserMetadata(now);
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return FIREBASE_PROVIDER;
    }

    @Override
    public String getDisplayName() {
        // No code here ever sets the display name, so it is always null, and so is that of every
        // linked provider. Firebase fills it from a provider such as Google.
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return linked.isEmpty();
    }

    public List<UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(this);
        data.addAll(linked);
        return data;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** Adds the credential's provider to this account (a guest becomes a full account). */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }

    /** Confirms the credential belongs to this account. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        return auth.reauthenticate(this, credential);
    }

    /** Removes the account; if it is the signed-in one, nobody is signed in afterwards. */
    public Task<Void> delete() {
        return auth.delete(this);
    }

    // ---- used by the FirebaseAuth stand-in ----

    boolean hasEmail(String other) {
        return email != null && other != null && email.toLowerCase(Locale.ROOT).equals(other.trim().toLowerCase(Locale.ROOT));
    }

    boolean passwordMatches(String other) {
        return password != null && password.equals(other);
    }

    boolean hasProvider(String providerId) {
        for (LinkedProvider p : linked) {
            if (p.providerId.equals(providerId)) return true;
        }
        return false;
    }

    boolean hasProviderAccount(String providerId, String account) {
        for (LinkedProvider p : linked) {
            if (p.providerId.equals(providerId) && p.uid.equals(account)) return true;
        }
        return false;
    }

    void linkEmail(String email, String password) {
        this.email = email.trim();
        this.password = password;
        linked.add(new LinkedProvider(EmailAuthProvider.PROVIDER_ID, this.email, null, this.email));
    }

    /** A Google account is named by its email, which an account without one takes on. */
    void linkProvider(String providerId, String account) {
        String providerEmail = GoogleAuthProvider.PROVIDER_ID.equals(providerId) ? account : null;
        if (email == null) email = providerEmail;
        linked.add(new LinkedProvider(providerId, account, null, providerEmail));
    }

    void signedIn(long now) {
        metadata.signedIn(now);
    }

    /** One provider linked to the account. */
    private static class LinkedProvider implements UserInfo {
        final String providerId;
        final String uid;
        final String displayName;
        final String email;

        LinkedProvider(String providerId, String uid, String displayName, String email) {
            this.providerId = providerId;
            this.uid = uid;
            this.displayName = displayName;
            this.email = email;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getEmail() {
            return email;
        }
    }
}
