// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth is not served): a sign-in
// service that keeps its accounts in memory for the life of the process.
// - email/password: create refuses a badly formed email, an email already used and a password
//   shorter than 6 characters; sign-in refuses an unknown email and a wrong password;
// - anonymous (guest) accounts, turned into full accounts by FirebaseUser.linkWithCredential;
// - Google/Facebook/Twitter credentials: there is no provider to verify a token against, so the
//   credential's token names the provider account (the first sign-in with it creates the account);
//   a Google id token names the Google account's email, which the user takes on;
// - browser provider flows (startActivityForSignInWithProvider) can't reach the provider and fail;
// - password reset mails are recorded (getSentPasswordResetEmails), not sent.
// Every task is completed on the main looper through the real play-services-tasks
// TaskCompletionSource, like the real client; failures are FirebaseAuthException with an ERROR_* code.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private interface Work<T> {
        T run() throws FirebaseAuthException;
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static FirebaseAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FirebaseUser> accounts = new ArrayList<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> passwordResetEmails = new ArrayList<>();
    private FirebaseUser currentUser;

    /**
     * Needs no earlier Firebase setup, unlike Firebase, whose getInstance throws
     * IllegalStateException when the default FirebaseApp has not been initialized.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener hears the current state once, then every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return complete(() -> {
            checkEmailFormat(email);
            if (findByEmail(email) != null) throw emailInUse();
            checkPasswordStrength(password);
            FirebaseUser user = new FirebaseUser(this, now());
            user.linkEmail(email, password);
            accounts.add(user);
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return complete(() -> signIn(checkEmailPassword(email, password)));
    }

    /** Signs in a new guest account, or returns the guest already signed in. */
    public Task<AuthResult> signInAnonymously() {
        return complete(() -> {
            if (currentUser != null && currentUser.isAnonymous()) return result(currentUser);
            FirebaseUser user = new FirebaseUser(this, now());
            accounts.add(user);
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return complete(() -> {
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                return signIn(checkEmailPassword(credential.account, credential.secret));
            }
            checkProviderToken(credential);
            FirebaseUser user = findByProvider(credential.provider, credential.account);
            if (user == null) {
                user = new FirebaseUser(this, now());
                user.linkProvider(credential.provider, credential.account);
                accounts.add(user);
            }
            return signIn(user);
        });
    }

    /** No browser sign-in is ever left pending here. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    /** The provider's sign-in page can't be reached: the task fails. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        // Fails without opening anything, unlike Firebase, which starts the provider's sign-in
        // flow in a browser or Custom Tab and completes the task when the user comes back.
        return complete(() -> {
            throw new FirebaseAuthException("ERROR_WEB_INTERNAL_ERROR",
                    "The sign-in page of " + provider.getProviderId() + " can't be reached.");
        });
    }

    /** Records the reset mail for a known account; an unknown email fails. */
    public Task<Void> sendPasswordResetEmail(String email) {
        return complete(() -> {
            checkEmailFormat(email);
            if (findByEmail(email) == null) throw userNotFound();
            passwordResetEmails.add(email.trim());
            return null;
        });
    }

    public void signOut() {
        if (currentUser == null) return;
        currentUser = null;
        notifyListeners();
    }

    /** Stand-in record: the addresses a password reset mail was asked for, oldest first. */
    public List<String> getSentPasswordResetEmails() {
        return Collections.unmodifiableList(new ArrayList<>(passwordResetEmails));
    }

    // ---- FirebaseUser operations ----

    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        return complete(() -> {
            checkExists(user);
            if (user.hasProvider(credential.provider)) {
                throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                        "User has already been linked to the given provider.");
            }
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                checkEmailFormat(credential.account);
                FirebaseUser owner = findByEmail(credential.account);
                if (owner != null && owner != user) throw emailInUse();
                checkPasswordStrength(credential.secret);
                user.linkEmail(credential.account, credential.secret);
            } else {
                checkProviderToken(credential);
                FirebaseUser owner = findByProvider(credential.provider, credential.account);
                if (owner != null && owner != user) {
                    throw new FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                            "This credential is already associated with a different user account.");
                }
                user.linkProvider(credential.provider, credential.account);
            }
            return result(user);
        });
    }

    Task<Void> reauthenticate(FirebaseUser user, AuthCredential credential) {
        return complete(() -> {
            checkExists(user);
            boolean sameAccount;
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                sameAccount = user.hasEmail(credential.account) && user.hasProvider(EmailAuthProvider.PROVIDER_ID);
                if (sameAccount && !user.passwordMatches(credential.secret)) throw wrongPassword();
            } else {
                sameAccount = user.hasProviderAccount(credential.provider, credential.account);
            }
            if (!sameAccount) {
                throw new FirebaseAuthException("ERROR_USER_MISMATCH",
                        "The supplied credentials do not correspond to the previously signed in user.");
            }
            user.signedIn(now());
            return null;
        });
    }

    Task<Void> delete(FirebaseUser user) {
        // No recent sign-in is asked for here, unlike Firebase, which refuses to delete an account
        // whose last sign-in is too old and fails with FirebaseAuthRecentLoginRequiredException.
        return complete(() -> {
            checkExists(user);
            accounts.remove(user);
            if (currentUser == user) {
                currentUser = null;
                notifyListeners();
            }
            return null;
        });
    }

    // ---- helpers ----

    private <T> Task<T> complete(Work<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            try {
                // Every failure is a plain FirebaseAuthException, unlike Firebase, which fails
                // with subclasses such as FirebaseAuthInvalidCredentialsException,
                // FirebaseAuthInvalidUserException and FirebaseAuthUserCollisionException, so
                // catch blocks or instanceof checks on those subclasses never match here.
                source.setResult(work.run());
            } catch (FirebaseAuthException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private AuthResult signIn(FirebaseUser user) {
        user.signedIn(now());
        if (currentUser != user) {
            currentUser = user;
            notifyListeners();
        }
        return result(user);
    }

    private static AuthResult result(FirebaseUser user) {
        return () -> user;
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            mainHandler.post(() -> {
                if (listeners.contains(listener)) listener.onAuthStateChanged(this);
            });
        }
    }

    private FirebaseUser checkEmailPassword(String email, String password) throws FirebaseAuthException {
        checkEmailFormat(email);
        FirebaseUser user = findByEmail(email);
        if (user == null) throw userNotFound();
        if (!user.passwordMatches(password)) throw wrongPassword();
        return user;
    }

    private FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : accounts) {
            if (user.hasEmail(email)) return user;
        }
        return null;
    }

    private FirebaseUser findByProvider(String providerId, String account) {
        for (FirebaseUser user : accounts) {
            if (user.hasProviderAccount(providerId, account)) return user;
        }
        return null;
    }

    private void checkExists(FirebaseUser user) throws FirebaseAuthException {
        if (!accounts.contains(user)) throw userNotFound();
    }

    private static void checkEmailFormat(String email) throws FirebaseAuthException {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
    }

    private static void checkPasswordStrength(String password) throws FirebaseAuthException {
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            throw new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]");
        }
    }

    private static void checkProviderToken(AuthCredential credential) throws FirebaseAuthException {
        if (credential.account == null || credential.account.isEmpty()) {
            throw new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired.");
        }
    }

    private static FirebaseAuthException emailInUse() {
        return new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                "The email address is already in use by another account.");
    }

    private static FirebaseAuthException userNotFound() {
        return new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static FirebaseAuthException wrongPassword() {
        return new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                "The password is invalid or the user does not have a password.");
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
