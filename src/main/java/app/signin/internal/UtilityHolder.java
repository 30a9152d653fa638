package app.signin.internal;

/*package*/ final class UtilityHolder {

}
