/*
 * Requests menu details with the given query map through the remote source.
 */
package unnamed

import java.util.HashMap

suspend fun menuDetailRequest(vm: BooksViewModel, queries: HashMap<String, Any>) =
    vm.repository.remoteSource.getMenuDetail(queries)
