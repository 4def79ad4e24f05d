#!/usr/bin/env python3
"""Stand-in for the app's PHP web service (the six POST endpoints of Interfaces/OrderServices.java).

Serves them on 127.0.0.1 at the port given, over the companies, users, groups and products of
data.json beside this file. Every answer is computed from the request and that data; orders are
kept in memory for as long as the server runs, and an inventory order sets the counted stock.

    python3 stubs/prestoks_server.py 8080
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
ORDERS = []


def answer(status, message):
    return {"status": status, "message": message}


def products_of(code):
    return [p for g in DATA["groups"] if g["code"] == code for p in g["productos"]]


def as_product(p, quantity=0):
    return {"id_producto": p["id"], "nombre": p["nombre"], "cantidad": quantity, "cantidad_inventario": 0}


def post_code(code):
    if any(c["code"] == code for c in DATA["companies"]):
        return answer("Ok", "Código válido")
    return answer("Error", "El código %s no pertenece a ninguna empresa" % code)


def post_login(login):
    user = next((u for u in DATA["users"] if u["usuario"] == login.get("usuario")), None)
    if user is None:
        return answer("Error", "El usuario no existe")
    if user["pass"] != login.get("pass"):
        return answer("Error", "La contraseña es incorrecta")
    if user["estatus"] != "activo":
        return answer("Error", "El usuario está inactivo")
    return answer("Ok", json.dumps({"id": str(user["id"]), "nombre_usuario": user["nombre"],
                                    "app_usuario": user["apellido_paterno"],
                                    "apm_usuario": user["apellido_materno"], "estatus": user["estatus"]}))


def post_groups(user):
    return [{"id_grupo": g["id"], "nombre": g["nombre"], "productos": [as_product(p) for p in g["productos"]]}
            for g in DATA["groups"] if g["code"] == user.get("code")]


def post_critical(user):
    return [as_product(p, p["stock"]) for p in products_of(user.get("code")) if p["stock"] <= p["minimo"]]


def post_order(order, inventory=False):
    lines = order.get("productos") or []
    if not lines:
        return answer("Error", "El pedido no tiene productos")
    user_id = (order.get("usuario") or {}).get("id_usuario")
    if not any(u["id"] == user_id for u in DATA["users"]):
        return answer("Error", "El usuario %s no existe" % user_id)
    known = {p["id"]: p for g in DATA["groups"] for p in g["productos"]}
    unknown = [line.get("id_producto") for line in lines if line.get("id_producto") not in known]
    if unknown:
        return answer("Error", "Productos desconocidos: %s" % unknown)
    if inventory:
        for line in lines:
            known[line["id_producto"]]["stock"] = line.get("cantidad_inventario", 0)
    ORDERS.append({"inventario": inventory, "pedido": order})
    return answer("Ok", "Pedido %d registrado" % len(ORDERS))


ROUTES = {
    "post_code.php": post_code,
    "post_login.php": post_login,
    "post_groups.php": post_groups,
    "post_critical.php": post_critical,
    "post_order.php": post_order,
    "post_order_inventory.php": lambda order: post_order(order, inventory=True),
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(self.path.rstrip("/").rsplit("/", 1)[-1])
        if route is None:
            return self.reply(404, answer("Error", "No existe %s" % self.path))
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"null")
            result = route(body)
        except (ValueError, AttributeError, TypeError) as e:
            return self.reply(400, answer("Error", "Petición no válida: %s" % e))
        self.reply(200, result)

    def reply(self, code, payload):
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("prestoks stand-in on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    server.serve_forever()
