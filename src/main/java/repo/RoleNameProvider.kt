package repo

/**
 * Role names by role id, from the JSON the server sends.
 */
interface RoleNameProvider {
    fun saveOrUpdate(json: String)
    fun getNameById(id: Int): String
    fun updateItem(jsonData: String)
}
