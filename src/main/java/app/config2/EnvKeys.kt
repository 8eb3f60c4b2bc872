package app.config2

object EnvKeys {
    /** Route of the env config module (envconfig.EnvConfigModule). */
    const val ENV = "/env/envConfigModule"
}
